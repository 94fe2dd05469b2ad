/*
 * Holds the Smart Manual data for one database name, kept in a static field and served through a
 * lazily created singleton. controlInitializeSmartManualDatabase stores the name and drops the old
 * instance, and the next getInstance builds a manager whose constructor checks that the database
 * file, its PDF and the matching CSV all exist. If they do, it loads the CSV through ReadData and
 * keeps the resulting manual infos and a PDFInformation. clearDatabase resets the singleton and
 * the name, and static helpers derive CSV paths and MCU group names with '/' turned into '_'.
 */
package com.velrator.tools.smartmanual.control;

import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;

public class DatabaseManager {
  private static String databaseName;
  /**
   * Stays false when no name is set, when a file is missing or when initialization throws.
   */
  private boolean isExistedDatabase = false;
  private static final String UNDERLINE = "_"; //$NON-NLS-1$
  private static final String SLASH = "/"; //$NON-NLS-1$
  private static final String CSV = "csv"; //$NON-NLS-1$
  private static final String PDF = "pdf"; //$NON-NLS-1$
  
  private ReadData readData;
  /**
   * Set only after readDatabase returns, so if reading fails the flag stays false while
   * pdfInformation and readData are already assigned and manualInfors is null.
   */
  private boolean isPDFBasedDatabase = false;
  private PDFInformation pdfInformation;
  private List<ManualInfo> manualInfors;
  
  private static DatabaseManager instance;
  /**
   * Static and separate from the instance: setMCUGroup only stores it, and clearDatabase leaves it
   * untouched.
   */
  private static String mcuGroup;

  public DatabaseManager() {
    initializeSmartManualData();
  }

  /**
   * The first instance is kept until clearDatabase or the first database name drops it, and the next call rebuilds it from
   * the current database name.
   */
  public static DatabaseManager getInstance() {
    if (instance == null)
      instance = new DatabaseManager();
    return instance;
  }

  /** Get manual infos of selected database */
  public List<ManualInfo> getManualInfos() {
    return manualInfors;
  }
  
  public boolean isExistedDatabase() {
    return isExistedDatabase;
  }
  
  public PDFInformation getPdfInformation() {
    return pdfInformation;
  }

  public static String getMCUGroup() {
    return mcuGroup;
  }

  public static void setMCUGroup(String mcuGroup) {
    DatabaseManager.mcuGroup = mcuGroup;
  }

  public boolean isPDFBasedDatabase() {
    return isPDFBasedDatabase;
  }

  public ReadData getReadData() {
    return readData;
  }

  public static String getDatabaseName() {
    return databaseName;
  }

  /** Get the device group of the device, with '/' replaced by '_' */
  public static String getDeviceGroup(String deviceName) {
    // A null group passes through as null, and otherwise every '/' becomes '_', for example "A/B"
    // gives "A_B".
    String toReturn = DeviceNameUtils.getDeviceGroup(deviceName);
    if (toReturn != null)
      toReturn = toReturn.replace('/', '_');
    return toReturn;
  }

  /** Initialize Smart Manual Data */
  private void initializeSmartManualData() {
    // With no name the fields keep their defaults, so the getters return false or null.
    if (databaseName == null || databaseName.isEmpty())
      return;
    try {
      String databasePath = PDFInformation.getDatabasePath(databaseName);
      String pdfPath = PDFInformation.getPDFLocation(databaseName);
      String csvPath = getCSVPath(pdfPath);
      isExistedDatabase = isExistedDatabase(databasePath, pdfPath, csvPath);
      
      if (isExistedDatabase) {
        pdfInformation = new PDFInformation(databaseName);
        readData = new ReadData(csvPath);
        readData.readDatabase();
        isPDFBasedDatabase = true;
        manualInfors = readData.getManualInfos();
      }
    } catch (Exception e) {
      // Any failure is logged only, and the instance keeps whatever state it reached before the
      // exception.
      Activator.logException("Error of initializing Smart Manual", e); //$NON-NLS-1$
    }
  }

  /** Get CSV path */
  public static String getCSVPath(String pdfPath) {
    String csvPath = ""; //$NON-NLS-1$
    if (pdfPath == null || pdfPath.isEmpty() || !pdfPath.endsWith(PDF))
      return csvPath;

    // Drops the last three characters and keeps the dot, for example "/x/m.pdf" becomes "/x/m."
    // and then "/x/m.csv". The endsWith check is case-sensitive, so a path ending in "PDF" yields
    // "".
    String fileName = StringUtils.substring(pdfPath, 0, pdfPath.length() - 3);
    csvPath = fileName + CSV;

    return csvPath;
  }

  /** Check whether the database is PDF based database */
  public static boolean isPDFBasedDatabase(String databaseName) {
    boolean isPDFBasedDB = false;
    try {
      String pdfPath = PDFInformation.getPDFLocation(databaseName);
      String csvPath = getCSVPath(pdfPath);
      // Only the CSV is checked here, whereas the constructor needs the database file, PDF and
      // CSV. A SearchManualException from getPDFLocation leaves the result false.
      isPDFBasedDB = Paths.get(csvPath).toFile().exists();
    } catch (SearchManualException e) {
      /* No need to handle */
    }

    return isPDFBasedDB;
  }

  /**
   * Get MCU group of the resource
   * 
   * @param resource
   * @return MCU group name with "/" replaced by underline "_"
   */
  public static String getTargetMcuGroup(IResource resource) {
    String targetMcuGroup = ""; //$NON-NLS-1$
    String mcuGroup = ""; //$NON-NLS-1$

    if (resource != null) {
      mcuGroup = getMcuGroup(resource);
    }
    // A null resource, or a lookup that gives null or empty, yields "".
    if (mcuGroup == null || mcuGroup.isEmpty()) {
      return targetMcuGroup;
    }
    targetMcuGroup = mcuGroup.replace(SLASH, UNDERLINE);
    return targetMcuGroup;
  }

  /**
   * Returns the MCU group corresponding to the resource
   * 
   * @param res
   * @return MCU group
   */
  protected static String getMcuGroup(IResource res) {
    String string = ""; //$NON-NLS-1$
    // Both the resource and the manager instance must be non-null, or the result is "".
    if (res != null && SelectedResourceManager.getInstance() != null) {
      string = SelectedResourceManager.getInstance().getResourceDeviceGroup(res);
    }
    return string;
  }

  private boolean isExistedDatabase(String databasePath, String pdfPath, String csvPath) {
    boolean isExisted = false;
    if (databasePath == null || databasePath.isEmpty() || pdfPath == null || pdfPath.isEmpty() || csvPath == null
        || csvPath.isEmpty()) {
      return isExisted;
    }
    if (Files.exists(Paths.get(databasePath)) && Files.exists(Paths.get(pdfPath)) && Files.exists(Paths.get(csvPath))) {
      isExisted = true;
    } else {
      isExisted = false;
    }
    return isExisted;
  }

  /** Clear database data */
  public void clearDatabase() {
    // Clears the static instance and the name, so the next getInstance builds a manager that loads
    // nothing until a name is set again. The two boolean flags of this object keep their values.
    if (instance != null) {
      instance = null;
    }
    if (databaseName != null) {
      databaseName = null;
    }
    if (pdfInformation != null) {
      pdfInformation = null;
    }
    if (readData != null) {
      readData = null;
    }
    if (manualInfors != null) {
      manualInfors = null;
    }
  }
  
  public static void setDatabaseName(String databaseName) {
    DatabaseManager.databaseName = databaseName;
  }

  /** Initialize Smart Manual data singleton */
  public static void controlInitializeSmartManualDatabase(String databaseName) {
    // The old name is read before the checks, and a null or empty new name changes nothing.
    String previousRL78DatabaseName = DatabaseManager.getDatabaseName();
    if (databaseName == null || databaseName.isEmpty())
      return;
    
    // For the first name, any instance built while no name was set is dropped, so the next
    // getInstance loads this database.
    if (previousRL78DatabaseName == null) {
      DatabaseManager.setDatabaseName(databaseName);
      instance = null;
    } else if (!databaseName.equalsIgnoreCase(previousRL78DatabaseName)) {
      DatabaseManager.getInstance().clearDatabase();
      DatabaseManager.setDatabaseName(databaseName);
    }
  }
}

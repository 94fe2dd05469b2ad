package com.velrator.tools.optimizationassistant.models;

import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.controllers.AddressResolvedUtility;
import com.velrator.tools.optimizationassistant.controllers.R_DebugSymsRequestor;
import com.velrator.tools.optimizationassistant.controllers.R_Dwarf;
import com.velrator.tools.optimizationassistant.controllers.SmartOptimizerController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

public class TimeMeasurementSettings {

  /**
   * Hexadecimal prefix
   */
  private static final String HEXA_PREFIX = "0x"; //$NON-NLS-1$

  private static TimeMeasurementSettings instance;

  public static TimeMeasurementSettings getInstance() {
    // The constructor stores itself in instance, so this first call also fills the field, and
    // every later call returns that same object.
    if(instance == null) return new TimeMeasurementSettings();
    else return instance;
  }

  private Map<String,TimeMeasurementProjectSettings> projectSettingMap = new HashMap<String,TimeMeasurementProjectSettings>();
  private String sessionId;//To obtain address from Line Number.

  /**
   * @call Time Measurement Button Selected
   */
  public void setTimeMeasurementEnabled(boolean enabled) {
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).setTimeMeasurementEnabled(enabled);
  }

  /**
   * @call Function Name Button Selected
   */
  public void setByFunction(boolean isByFunction) {
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).setByFunction(isByFunction);
  }

  /**
   * @call Time Measurement Button Checked
   */
  public boolean isTimeMeasurementEnabled() {
    boolean result = false;
    String currentProjectName = getCurrentProjectName();
    result = projectSettingMap.get(currentProjectName).isTimeMeasurementEnabled();
    return result;
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected start address
   */
  public String getStartAddress() {
    String startAddress = "";
    String currentProjectName = getCurrentProjectName();
    startAddress = projectSettingMap.get(currentProjectName).getStartAddress();
    return startAddress;
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected start address at start when execute command "Start"
   */
  public String getStartAddress(String sessionId, ICConfigurationDescription ccd) {
    // The inner settings read this field when an address is given as a source location, so it has
    // to be set before delegating.
    this.sessionId = sessionId;
    return projectSettingMap.get(getCurrentProjectName()).getStartAddress(ccd);
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected end address
   */
  public String getEndAddress() {
    String endAddress = "";
    String currentProjectName = getCurrentProjectName();
    endAddress = projectSettingMap.get(currentProjectName).getEndAddress();
    return endAddress;
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected end address at start when execute command "Start"
   */
  public String getEndAddress(String sessionId, ICConfigurationDescription ccd) {
    this.sessionId = sessionId;
    return projectSettingMap.get(getCurrentProjectName()).getEndAddress(ccd);
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected start function
   */
  public String getSelectedFunction() {
    String selectedFunction = "";
    String currentProjectName = getCurrentProjectName();
    selectedFunction = projectSettingMap.get(currentProjectName).getSelectedFunction();
    return selectedFunction;
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected start address
   */
  public String getSelectedStartAddress() {
    String selectedStartAddress = "";
    String currentProjectName = getCurrentProjectName();
    selectedStartAddress = projectSettingMap.get(currentProjectName).getSelectedStartAddress();
    return selectedStartAddress;
  }

  /**
   * @call Time function to clearly distinguish between other function
   * @return selected end address
   */
  public String getSelectedEndAddress() {
    String selectedEndAddress = "";
    String currentProjectName = getCurrentProjectName();
    selectedEndAddress = projectSettingMap.get(currentProjectName).getSelectedEndAddress();
    return selectedEndAddress;
  }

  /**
   * Resolve address from Line Number.
   * @param sessionId : the session ID of the launched configuration
   * @param input : Line Number in the <path>:<line> format
   * @return address
   */
  private String resolveAddressFromLineNumber(String sessionId, String input) {
    DsfSession session = DsfSession.getSession(sessionId);
    AddressResolvedUtility aru = new AddressResolvedUtility(session);
    String address = aru.resolveAddress(input);
    // A location that does not resolve yields "" rather than null. Only the lowercase "0x" prefix
    // is removed.
    if (address != null) {
      address = address.replaceAll(HEXA_PREFIX, "");
    } else {
      address = "";
    }
    return address;
  }

  /**
   * @call Function Name Button Checked
   */
  public boolean isByFunction() {
    boolean result = false;
    String currentProjectName = getCurrentProjectName();
    result = projectSettingMap.get(currentProjectName).isByFunction();
    return result;
  }

  /**
   * @binarySymbolList built from DWARF
   */
  public List<DebugSym> getSymbolList() {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getSymbolList();
  }

  /**
   * @call function named by "function" witch is added to history list
   */
  public void saveFunctionHistoryList(String function, boolean doSaveHistory) {
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).saveFunctionHistoryList(function, doSaveHistory);
  }

  /**
   * @call function recall functionHistoryList
   * @return functionHistoryList
   */
  public List<String> getFunctionHistoryList() {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getFunctionHistoryList();
  }

  /**
   * @call function named by "address" witch is added to history list
   */
  public void saveStartAddressHistoryList(String address, boolean doSaveHistory) {
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).saveStartAddressHistoryList(address, doSaveHistory);
  }

  /**
   * @call function recall startAddressHistoryList
   * @return startAddressHistoryList
   */
  public List<String> getStartAddressHistoryList() {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getStartAddressHistoryList();
  }

  /**
   * @call function named by "address" witch is added to history list
   */
  public void saveEndAddressHistoryList(String address, boolean doSaveHistory) {
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).saveEndAddressHistoryList(address, doSaveHistory);
  }

  /**
   * @call function recall endAddressHistoryList
   * @return endAddressHistoryList
   */
  public List<String> getEndAddressHistoryList() {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getEndAddressHistoryList();
  }

  /**
   * @param functionName : The name of the function need to check
   * @return if this is a function return true otherwise false
   */
  public boolean isContainFunction(String functionName) {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).isContainFunction(functionName);
  }

  /**
   * @param functionName : The name of the function need to get the start address
   * @return start address of the function
   */
  public String getStartAddressByFunctionName(String functionName) {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getStartAddressByFunctionName(functionName);
  }

  /**
   * @param functionName : The name of the function need to get the start address
   * @param symbolList : The symbol list to check function
   * @return start address of the function
   */
  public String getStartAddressByFunctionName(String functionName, List<DebugSym> symbolList) {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getStartAddressByFunctionName(functionName,
            symbolList);
  }

  /**
   * @param functionName : The name of the function need to get the end address
   * @return end address of the function
   */
  public String getEndAddressByFunctionName(String functionName) {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getEndAddressByFunctionName(functionName);
  }

  /**
   * @param functionName : The name of the function need to get the end address
   * @return end address of the function
   */
  public String getEndAddressByFunctionName(String functionName, List<DebugSym> symbolList) {
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getEndAddressByFunctionName(functionName,
            symbolList);
  }

  private TimeMeasurementSettings() {
    instance = this;
  }

  private String getCurrentProjectName() {
    String projectName = null;
    SmartOptimizerController controller = SmartOptimizerController.getInstance();
    IProject prj = controller.getCurrentProject();
    if(prj != null) projectName = prj.getName();
    // Settings for a project are created on first access. This is what lets every public method
    // call projectSettingMap.get(...) without a null check. With no current project the key is
    // null, which HashMap accepts, so those settings are shared by all no-project calls.
    if(!projectSettingMap.containsKey(projectName)){
      TimeMeasurementProjectSettings setting = new TimeMeasurementProjectSettings();
      projectSettingMap.put(projectName,setting);
    }
    return projectName;
  }


  private class TimeMeasurementProjectSettings {
    /**
     * Number of history records
     */
    private final static int MAX_HISTORY_RECORDS = 5;

    /**
     * Debug symbol type function
     */
    private static final String DEBUG_SYM_TYPE_FUNC = "Func"; //$NON-NLS-1$

    /**
     * Debug symbol type variable
     */
    private static final String DEBUG_SYM_TYPE_VAR  = "var"; //$NON-NLS-1$

    /**
     * Enable printing Dwarf String
     */
    private static final String DWARF_PRINT_ENABLE_STRING = "printEnabled"; //$NON-NLS-1$

    /**
     * flag of Time measurement is enabled/disabled
     */
    private boolean isTimeMeasurementEnable;

    /**
     * Base debugging configuration setting
     */
    private String selectedBaseDebugConfig;

    /*
     * This variable is used to store all debug configurations of the project.
     */
    private List<String> projectDebugConfigs = new ArrayList<String>();

    /**
     * flag of time measurement is By Function/By Address
     */
    private boolean isByFunction;

    /**
     * History lists of functions, start addresses and end addresses
     */
    private List<String> functionHistoryList;
    private List<String> startAddressHistoryList;
    private List<String> endAddressHistoryList;

    /**
     * store a list of DebugSym objects. These objects contain information about symbols
     * such as function name, address, and size.
     */
    private List<DebugSym> symbolList;

    /**
     * selectedFunction
     */
    private String selectedFunction;

    /**
     * selectedStartAddress
     */
    private String selectedStartAddress;

    /**
     * selectedEndAddress
     */
    private String selectedEndAddress;

    /**
     * To check that there is compilation of the project
     */
    private Date lastModifiedTimeOfBinary;


    public TimeMeasurementProjectSettings() {
      this.isTimeMeasurementEnable = false;
      this.selectedBaseDebugConfig="";
      this.isByFunction = true;
      this.symbolList = new ArrayList<DebugSym>();
      functionHistoryList = new ArrayList<String>();
      startAddressHistoryList = new ArrayList<String>();
      endAddressHistoryList = new ArrayList<String>();
      this.selectedFunction = "";
      this.selectedStartAddress = "";
      this.selectedEndAddress = "";
      this.lastModifiedTimeOfBinary = null;
      // The symbol list is filled eagerly so that lookups work before the first getSymbolList
      // call.
      createSymbolList();
    }

    /**
     * @call Time Measurement Button Changed
     */
    public void setTimeMeasurementEnabled(boolean enabled){
      isTimeMeasurementEnable = enabled;
    }

    /**
     * @call Time Measurement Button Changed
     */
    public void setByFunction(boolean isByFunction){
      this.isByFunction = isByFunction;
    }

    /**
     * @call Time Measurement Button Selected
     */
    public boolean isTimeMeasurementEnabled() {
      return isTimeMeasurementEnable;
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected start address
     */
    public String getStartAddress() {
      String startAddress = "";
      if(isByFunction){
        // The address is taken only when selectedFunction is in the cached symbol list; otherwise
        // the result stays "".
        if(symbolList != null){
          for (DebugSym symbol : symbolList) {
            if(symbol.name.equals(selectedFunction)){
              startAddress = getStartAddressByFunctionName(selectedFunction);
              break;
            }
          }
        }
      }else{
        startAddress = selectedStartAddress;
      }
      // Lowercase "0x" is stripped from the result, so callers get bare hex digits. Saved hex
      // addresses are always normalized to that lowercase prefix.
      return startAddress.replaceAll(HEXA_PREFIX, "");
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected start address
     */
    public String getStartAddress(ICConfigurationDescription ccd) {
      String startAddress = "";
      // Symbols are read fresh from the given configuration's binary rather than from the cached
      // list. That list holds one entry per address.
      List<DebugSym> tempSymbolList = createSymbolList(ccd);
      if(isByFunction){
        for (DebugSym symbol : tempSymbolList) {
          if(symbol.name.equals(selectedFunction)){
            startAddress = getStartAddressByFunctionName(selectedFunction, tempSymbolList);
            break;
          }
        }
      }else{
        // Order matters: a function name is tried first, then a "<path>:<line>" source location
        // resolved through the debug session, and otherwise the text is used as a literal address.
        // The name check uses the cached symbol list, so a name found there but absent from the
        // fresh list yields "".
        if(isContainFunction(selectedStartAddress)) {
          for (DebugSym symbol : tempSymbolList) {
            if(symbol.name.equals(selectedStartAddress)) {
              startAddress = getStartAddressByFunctionName(selectedStartAddress, tempSymbolList);
              break;
            }
          }
        } else if(AddressResolvedUtility.isGdbSourceLocation(getSelectedStartAddress())) {
          startAddress = resolveAddressFromLineNumber(sessionId, getSelectedStartAddress());
        } else {
          startAddress = selectedStartAddress;
        }
      }
      return startAddress.replaceAll(HEXA_PREFIX, "");
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected end address
     */
    public String getEndAddress() {
      String endAddress = "";
      if(isByFunction){
        if(symbolList != null){
          for (DebugSym symbol : symbolList) {
            if(symbol.name.equals(selectedFunction)){
              endAddress = getEndAddressByFunctionName(selectedFunction);
              break;
            }
          }
        }
      }else{
        endAddress = selectedEndAddress;
      }
      return endAddress.replaceAll(HEXA_PREFIX, "");
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected end address
     */
    public String getEndAddress(ICConfigurationDescription ccd) {
      String endAddress = "";
      List<DebugSym> tempSymbolList = createSymbolList(ccd);
      if(isByFunction){
        for (DebugSym symbol : tempSymbolList) {
          if(symbol.name.equals(selectedFunction)){
            endAddress = getEndAddressByFunctionName(selectedFunction, tempSymbolList);
            break;
          }
        }
      }else{
        if(isContainFunction(selectedEndAddress)) {
          for (DebugSym symbol : tempSymbolList) {
            if(symbol.name.equals(selectedEndAddress)) {
              endAddress = getStartAddressByFunctionName(selectedEndAddress, tempSymbolList);
              break;
            }
          }
        } else if(AddressResolvedUtility.isGdbSourceLocation(getSelectedEndAddress())) {
          endAddress = resolveAddressFromLineNumber(sessionId, getSelectedEndAddress());
        } else {
          endAddress = selectedEndAddress;
        }
      }
      return endAddress.replaceAll(HEXA_PREFIX, "");
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected function
     */
    public String getSelectedFunction() {
      return selectedFunction;
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected start address
     */
    public String getSelectedStartAddress() {
      return selectedStartAddress;
    }

    /**
     * @call Time function to clearly distinguish between other function
     * @return selected end address
     */
    public String getSelectedEndAddress() {
      return selectedEndAddress;
    }

    /**
     * @call Function Name Button Selected
     */
    public boolean isByFunction() {
      return isByFunction;
    }

    /**
     * @binarySymbolList built from DWARF
     */
    public List<DebugSym> getSymbolList() {
      // The list is rebuilt only when a binary's modification time differs from the last one
      // recorded. Because that time starts as null, the first call after construction rebuilds
      // once more whenever a binary exists.
      if(isBinaryUpdated()) createSymbolList();
      return symbolList;
    }

    /**
     * @call function which is added to history list
     */
    public void saveFunctionHistoryList(String function, boolean doSaveHistory){
      // The selection always changes, even when history is not saved; only non-empty names enter
      // the history.
      selectedFunction = function;
      if(!function.isEmpty() && doSaveHistory){
        addItemToHistoryList(functionHistoryList, function);
      }
    }

    /**
     * @call function recall functionHistoryList
     * @return functionHistoryList
     */
    public List<String> getFunctionHistoryList(){
      return functionHistoryList;
    }

    /**
     * @call function which is added to address history list
     */
    public void saveStartAddressHistoryList(String address, boolean doSaveHistory){
      // Only hex-prefixed input is normalized. Function names and source locations are stored
      // exactly as typed, which the later resolution in getStartAddress(ccd) relies on.
      if(address.toLowerCase().startsWith("0x")) {
        address = unifyFormatAddressString(address);
      }
      selectedStartAddress = address;
      if(!address.isEmpty() && doSaveHistory){
        addItemToHistoryList(startAddressHistoryList, address);
      }
    }

    /**
     * @call function recall startAddressHistoryList
     * @return startAddressHistoryList
     */
    public List<String> getStartAddressHistoryList(){
      return startAddressHistoryList;
    }

    /**
     * @call function which is added to address history list
     */
    public void saveEndAddressHistoryList(String address, boolean doSaveHistory){
      // Same normalization as for the start address, so end addresses in history compare equal
      // regardless of case or leading zeros.
      if(address.toLowerCase().startsWith("0x")) {
        address = unifyFormatAddressString(address);
      }
      selectedEndAddress = address;
      if(!address.isEmpty() && doSaveHistory){
        addItemToHistoryList(endAddressHistoryList, address);
      }
    }

    /**
     * @param functionName : The name of the function need to check
     * @return if this is a function return true otherwise false
     */
    public boolean isContainFunction(String functionName) {
      // Membership is tested against the cached symbol list, which is not refreshed here.
      boolean result = false;
      for (DebugSym symbol : symbolList) {
        if(symbol.name.equals(functionName)){
          result = true;
          break;
        }
      }
      return result;
    }

    /**
     * @call function recall endAddressHistoryList
     * @return endAddressHistoryList
     */
    public List<String> getEndAddressHistoryList(){
      return endAddressHistoryList;
    }

    private String unifyFormatAddressString(String input) {
      if(input.toLowerCase().startsWith("0x")) {
        // Everything after the two-character prefix is kept, with leading zeros stripped but at
        // least one digit left. For example "0X00ab" becomes "0xAB", "0x000" becomes "0x0", and
        // "0x" alone becomes "0x".
        String addressString = input.substring(2);
        while(addressString.startsWith("0") && addressString.length() > 1) {
          addressString = addressString.substring(1);
        }
        return "0x" + addressString.toUpperCase();
      }
      return input;
    }

    /**
     * Keeps the list newest-first with at most MAX_HISTORY_RECORDS entries. A repeated item is
     * moved to the front instead of being added twice. For example, with [E,D,C,B,A] full, adding
     * F drops A at index 4 and gives [F,E,D,C,B]; adding C to that gives [C,F,E,D,B].
     */
    private void addItemToHistoryList(List<String> targetList, String newItem){
      if(!targetList.contains(newItem)){
        if(targetList.size() >= MAX_HISTORY_RECORDS) targetList.remove(MAX_HISTORY_RECORDS -1);
        targetList.add(0, newItem);
      }else{
        targetList.remove(newItem);
        targetList.add(0, newItem);
      }
    }

    /**
     * Method to get debug symbols from binary
     */
    private void createSymbolList() {
      // Symbols from every configuration's binary are merged. The first symbol seen for each name
      // wins, and later symbols with the same name are skipped.
      symbolList.clear();
      SmartOptimizerController controller = SmartOptimizerController.getInstance();
      IProject prj = controller.getCurrentProject();
      List<ICConfigurationDescription> allConfigs = controller.getAllConfigurations(prj);
      // no configurations: a project that is no C project
      if(allConfigs == null) return;
      Set<String> tempSet = new HashSet<String>();
      for (ICConfigurationDescription config : allConfigs) {
        try {
          IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(config);
          IBinary bin = getBinary(prj, cfg);
          if (bin != null) {
            try (ElfHelper helper = new ElfHelper(bin.getLocationURI().getPath())) {
              try (R_Dwarf rDwarf = new R_Dwarf(helper.getElf())) {
                // Printing must be switched off before parse() runs. If the field cannot be set,
                // parsing still goes ahead.
                dwarfPrintEnabledOff(rDwarf);
                R_DebugSymsRequestor req = new R_DebugSymsRequestor();
                rDwarf.parse(req);
                DebugSym[] dss = req.getEntries();
                for (DebugSym ds : dss) {
                  // Only function and variable symbols are kept; all other DWARF entry types are
                  // dropped.
                  if ((DEBUG_SYM_TYPE_FUNC.equals(ds.type) || DEBUG_SYM_TYPE_VAR.equals(ds.type))
                      && !tempSet.contains(ds.name)) {
                    symbolList.add(ds);
                    tempSet.add(ds.name);
                  }
                }
              }
            }
          }
        }
        catch (Exception e) {
        }
      }
    }

    /**
     * Method to get debug symbols from selected configuration
     * @param ccd :Selected configuration
     */
    private List<DebugSym> createSymbolList(ICConfigurationDescription ccd) {
      List<DebugSym> tempSymbolList = new ArrayList<DebugSym>();
      try {
        // Unlike the merged list, this one removes duplicates by address: the first symbol at each
        // address is kept, and aliases at the same address are dropped.
        Set<Long> tempAddrset = new HashSet<Long>();
        SmartOptimizerController controller = SmartOptimizerController.getInstance();
        IProject prj = controller.getCurrentProject();
        IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
        IBinary bin = getBinary(prj, cfg);
        if (bin != null) {
          try (ElfHelper helper = new ElfHelper(bin.getLocationURI().getPath())) {
            try (R_Dwarf rDwarf = new R_Dwarf(helper.getElf())) {
              dwarfPrintEnabledOff(rDwarf);
              R_DebugSymsRequestor req = new R_DebugSymsRequestor();
              rDwarf.parse(req);
              DebugSym[] dss = req.getEntries();
              for (DebugSym ds : dss) {
                if ((DEBUG_SYM_TYPE_FUNC.equals(ds.type) || DEBUG_SYM_TYPE_VAR.equals(ds.type))
                    && !tempAddrset.contains(ds.addr)) {
                  if(!tempSymbolList.contains(ds)) {
                    tempSymbolList.add(ds);
                  }
                  tempAddrset.add(ds.addr);
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        // Any failure while reading the binary gives an empty list, as does a missing binary.
        return new ArrayList<DebugSym>();
      }
      return tempSymbolList;
    }

    private void dwarfPrintEnabledOff(R_Dwarf d) {
      try {
        // The field is private to R_Dwarf, so reflection is used to reach it. A missing field
        // makes getDeclaredField throw, which ends up in the catch below.
        Field f = R_Dwarf.class.getDeclaredField(DWARF_PRINT_ENABLE_STRING);
        if (f == null)
          return;
        f.setAccessible(true);
        f.setBoolean(d, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private IBinary getBinary(IProject prj, IConfiguration cfg) throws CModelException {
      List<IBinary> list = new ArrayList<IBinary>();

      IWorkspaceRoot root = prj.getWorkspace().getRoot();
      ICModel model = CoreModel.create(root);
      ICProject cprj = model.getCProject(prj.getName());

      if (cprj == null)
        return null;

      IBinaryContainer bc = cprj.getBinaryContainer();
      IBinary binaries[] = bc.getBinaries();
      // Returns null when the C project has no binaries.
      if ((bc == null) || binaries.length == 0)
        return null;

      for (int i=0; i < binaries.length; i++) {
        IBinary bin = binaries[i];
        // Path of the project
        IPath prjPath = cprj.getPath();

        ICOutputEntry[] outputDirectories = cfg.getBuildData().getOutputDirectories();
        for (int j=0; j < outputDirectories.length; j++) {
          IPath cfgPath = outputDirectories[j].getFullPath();
          // Binaries are matched when their project-relative path lies under one of the
          // configuration's output directories.
          IPath binPath = bin.getResource().getFullPath().makeRelativeTo(prjPath);

          if (cfgPath.isPrefixOf(binPath)) {
            list.add(binaries[i]);
          }
        }
     }

      // When several binaries match, one with the extension "x" is preferred; otherwise the first
      // match is returned.
      if (list.size() >= 1) {
        for (int i=0; i < list.size(); i++) {
          IPath path = list.get(i).getPath();

          if (path != null) {
            String extension = path.getFileExtension();

            if (extension != null) {
              if (extension.equals("x")) {
                return list.get(i);
              }
            }
          }
        }
        return list.get(0);
      }

      return null;
    }

    public String getStartAddressByFunctionName(String functionName) {
      String address = "";
      for (DebugSym symbol : symbolList) {
        if(symbol.name.equals(functionName)){
          address = HEXA_PREFIX + fromLongToHex(symbol.addr);
          break;
        }
      }
      return address;
    }

    public String getStartAddressByFunctionName(String functionName, List<DebugSym> symbolList) {
      String address = "";
      for (DebugSym symbol : symbolList) {
        if(symbol.name.equals(functionName)){
          address = HEXA_PREFIX + fromLongToHex(symbol.addr);
          break;
        }
      }
      return address;
    }

    public String getEndAddressByFunctionName(String functionName) {
      String address = "";
      for (DebugSym symbol : symbolList) {
        if(symbol.name.equals(functionName)){
          // This overload returns one past the symbol (addr + size). For addr 0x1000 and size 0x20
          // it gives "0x1020".
          address = HEXA_PREFIX + fromLongToHex(symbol.addr + symbol.size);
          break;
        }
      }
      return address;
    }

    public String getEndAddressByFunctionName(String functionName, List<DebugSym> symbolList) {
      String address = "";
      for (DebugSym symbol : symbolList) {
        if(symbol.name.equals(functionName)){
          // This overload returns the last byte of the symbol (addr + size - 1). For addr 0x1000
          // and size 0x20 it gives "0x101F".
          address = HEXA_PREFIX + fromLongToHex(symbol.addr + symbol.size - 1);
          break;
        }
      }
      return address;
    }

    private String fromLongToHex(Long longValue) {
      // Only the low 8 hex digits are kept, so addresses are shown as 32-bit values. For example
      // 0x1FFFFFFFF gives "FFFFFFFF", and a negative value's 16-digit form is cut to its last 8
      // digits.
      String hexValue =  Long.toHexString(longValue).toUpperCase();
      if(hexValue.length() > 8){
        hexValue = hexValue.substring(hexValue.length() - 8, hexValue.length());
      }
      return hexValue;
    }

    private boolean isBinaryUpdated() {
      boolean result = false;
      SmartOptimizerController controller = SmartOptimizerController.getInstance();
      List<ICConfigurationDescription> allConfigs = controller.getAllConfigurations(controller.getCurrentProject());
      if(allConfigs == null) return false;
      for (ICConfigurationDescription config : allConfigs) {
        IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(config);
        Date modifiedTime = getBinaryUpdatedTime(controller.getCurrentProject(), configuration);
        // A single timestamp is tracked for all configurations. The first binary time ever seen
        // counts as an update, and the loop stops at the first configuration reporting a change. A
        // binary that disappears after a time was recorded does not count as a change.
        if(lastModifiedTimeOfBinary == null && modifiedTime == null) {
          result = false;
        } else if(lastModifiedTimeOfBinary == null && modifiedTime != null) {
          lastModifiedTimeOfBinary = modifiedTime;
          result = true;
        } else if(lastModifiedTimeOfBinary != null && modifiedTime != null && lastModifiedTimeOfBinary.getTime() != modifiedTime.getTime()) {
          lastModifiedTimeOfBinary = modifiedTime;
          result = true;
        }
        if(result) break;
      }
      return result;
    }

    private Date getBinaryUpdatedTime(IProject prj, IConfiguration config) {
      try {
        IBinary bin = getBinary(prj, config);
        if(bin != null) {
          File file = new File(bin.getLocationURI().getPath());
          // Returns null when there is no binary, the file is missing, or anything fails.
          // isBinaryUpdated treats null as "no binary".
          if(file.exists()) {
            Date date = new Date(file.lastModified());
            return date;
          }
        }
      } catch(Exception e) {
      }
      return null;
    }

    public void setBaseDebugConfig(String selectedBaseDebugConfig) {
      this.selectedBaseDebugConfig = selectedBaseDebugConfig;
    }

    public boolean isContainDebugConfig(String debugConfiguration) {
      boolean result = false;

      // The debug-configuration list is refreshed before searching, so the check reflects the
      // current launch configurations.
      getProjectDebugConfigs();
      for (String launch : projectDebugConfigs) {
        if (launch.equals(debugConfiguration)) {
          result = true;
          break;
        }
      }
      return result;
    }
    /**
     * This method is used to get all the debug configuration of the project.
     */
    public List<String> getProjectDebugConfigs() {
      // The same list object is cleared and refilled on every call, so a list returned earlier
      // changes when this runs again.
      projectDebugConfigs.clear();
      SmartOptimizerController controller = SmartOptimizerController.getInstance();
      IProject prj = controller.getCurrentProject();
      if (prj == null) return projectDebugConfigs;

      ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
      ILaunchConfiguration[] launchConfigs;

      try {
        launchConfigs = lm.getLaunchConfigurations();
        for (int i = 0; i < launchConfigs.length; i++) {
          // Launch configurations are matched to the project through the CDT project-name
          // attribute; launches without that attribute default to "" and never match.
          if (launchConfigs[i].getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "").equals(prj.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
            projectDebugConfigs.add(launchConfigs[i].getName());
          }
        }
      } catch (CoreException e) {
        // On failure the configurations collected so far are returned.
        Activator.logException(e);
      }
      return projectDebugConfigs;
    }

    public String getSelectedBaseDebugConfig() {
      return selectedBaseDebugConfig;
    }
  }

  public void setBaseDebugConfig(String baseDebugConfig){
    String currentProjectName = getCurrentProjectName();
    projectSettingMap.get(currentProjectName).setBaseDebugConfig(baseDebugConfig);
  }

  public boolean isContainDebugConfig(String baseDebugConfig){
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).isContainDebugConfig(baseDebugConfig);
  }

  public List<String> getProjectDebugConfigs(){
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getProjectDebugConfigs();
  }

  public String getSelectedBaseDebugConfig(){
    String currentProjectName = getCurrentProjectName();
    return projectSettingMap.get(currentProjectName).getSelectedBaseDebugConfig();
  }
}

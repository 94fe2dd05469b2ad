/*
 * Single shared entry point for SmartManual discovery. On first use it creates a database manager,
 * a catalog cache and the installed-record manager, then loads every package of the default
 * catalog into the database manager. Queries for a device family turn the family into a
 * deviceGroup filter map and delegate to the database manager. Installation either runs straight
 * through the database manager or, when automatic install is off and not forced, opens a
 * notification popup on the UI thread that installs on request. Updates compare each stored
 * record's version with the version the database manager reports and schedule a DatabaseUpdateJob
 * for packages that are newer.
 */
package com.velrator.tools.smartmanual.discovery;

import com.velrator.cdt.core.options.E2StudioDebugOptions;
import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.catalog.ICatalogCache;
import com.velrator.tools.smartmanual.discovery.internal.DatabaseUpdateJob;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.discovery.internal.catalog.SmartManualCatalogCache;
import com.velrator.tools.smartmanual.discovery.ui.internal.dialogs.DatabasesAvailableNotificationPopup;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * The SmartManual discovery manger
 */
public final class SmartManualDiscoveryManager
{
  /**
   * Debug option keys: the flag read into OVERRIDE_CATALOG and the replacement catalog address
   * consulted only when that flag is set.
   */
  private static final String OVERRIDE_CATALOG_OPTION = SMDiscoveryPlugin.PLUGIN_ID + "/catalog/overrideDefault";
  private static final String OVERRIDE_CATALOG_URL_OPTION = SMDiscoveryPlugin.PLUGIN_ID + "/catalog/overrideUrl";
  // Used to discover catalog override logic programatically
  private static final boolean OVERRIDE_CATALOG = E2StudioDebugOptions.getInstance()
      .getBooleanOption(OVERRIDE_CATALOG_OPTION);
  /**
   * Default catalog address, used when the system property PLUGIN_ID + ".catalogUrl" is not set.
   */
  private static final String CATALOG_URL = "https://catalog.example/packages/10/smart-manuals.json";

  private SmartManualDatabaseManager dbManager;
  private ICatalogCache cache;
  /**
   * Created lazily by the synchronized getDefault, so concurrent first calls still produce one
   * instance.
   */
  private static SmartManualDiscoveryManager instance;
  private InstalledDatabaseManager installedDbManager;

  /**
   * Equality and hash use only the id, so sets and lookups treat two records with the same id as
   * the same package even if version or language differ.
   */
  public static class SmartManualInstallData
  {
    private String id;
    private String name;
    private String language;
    private Version version;
    private boolean isExtracted;

    public SmartManualInstallData(String id, String name, String lang, Version version, boolean isExtracted)
    {
      this.id = id;
      this.name = name;
      this.language = lang;
      this.version = version;
      this.isExtracted = isExtracted;
    }

    /**
     * isExtracted mirrors the package's installed flag, and the version string goes through
     * Version.parseVersion.
     */
    public SmartManualInstallData(IComponentPackage data)
    {
      this.id = data.getId();
      this.name = data.getDisplayName();
      this.language = this.getLanguage(data);
      this.version = Version.parseVersion(data.getVersionString());
      this.isExtracted = data.isInstalled();
    }

    public String getId ()
    {
      return id;
    }

    public String getName ()
    {
      return name;
    }

    public Version getVersion ()
    {
      return version;
    }

    public boolean isExtracted ()
    {
      return isExtracted;
    }

    public String getLanguage ()
    {
      return language;
    }

    /**
     * Takes the text between the last underscore and the last ".zip" of the download URI,
     * lowercased. For example, "manual_CN.zip" yields "cn", while a URI ending in "_en.zip"
     * short-cuts to "en".
     */
    private String getLanguage (IComponentPackage data)
    {
      String lang = "en";
      String uri = data.getDownloadInfo().getUri();
      if (!uri.endsWith("_en.zip"))
      {
        lang = uri.substring(uri.lastIndexOf("_") + 1, uri.lastIndexOf(".zip"));
      }
      return lang.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean equals (Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj instanceof SmartManualInstallData)
      {
        SmartManualInstallData sm = (SmartManualInstallData) obj;
        return sm.getId().equals(this.id);
      }
      return false;
    }

    @Override
    public int hashCode ()
    {
      return this.id.hashCode();
    }
  }

  /**
   * @return the default instance
   */
  public static synchronized SmartManualDiscoveryManager getDefault()
  {
    if (instance == null)
    {
      instance = new SmartManualDiscoveryManager();
    }
    return instance;
  }

  /**
   * Order matters: dbManager and cache must exist before loadCatalogToCache, which reads the
   * catalog through getCatalogCache and feeds its packages into dbManager.
   */
  private SmartManualDiscoveryManager()
  {
    this.dbManager = new SmartManualDatabaseManager();
    this.cache = new SmartManualCatalogCache();
    this.installedDbManager = new InstalledDatabaseManager();
    this.loadCatalogToCache();
  }

  private void loadCatalogToCache ()
  {
    // A NullProgressMonitor, so this load reports progress nowhere and cannot be cancelled through
    // the monitor.
    IProgressMonitor loadPackageProgress = new NullProgressMonitor();
    SubMonitor loadSubMonitor = SubMonitor.convert(loadPackageProgress);
    IComponentPackageCatalog catalog = this.getDefaultCatalog(loadSubMonitor);
    if (catalog != null)
    {
      // When no catalog is obtained, dbManager is left without loaded packages.
      catalog.getAllPackages().forEach(p -> dbManager.addLoadedPackage(p));
    }
  }

  /**
   * @return the current cache
   */
  public ICatalogCache getCatalogCache ()
  {
    return this.cache;
  }

  public URI getDefaultCatalogUri ()
  {
    // The URI comes from the system property or the constant. When the debug flag is set, a
    // non-null override option replaces it. If parsing the override fails, the failure is logged
    // and the earlier URI is kept.
    URI defaultUri = URI.create(System.getProperty(SMDiscoveryPlugin.PLUGIN_ID + ".catalogUrl", CATALOG_URL)); //$NON-NLS-1$
    if (OVERRIDE_CATALOG)
    {
      try
      {
        String overrideString = E2StudioDebugOptions.getInstance().getOption(OVERRIDE_CATALOG_URL_OPTION);
        if (overrideString != null)
        {
          defaultUri = URI.create(overrideString);
        }
      }
      catch (Exception ex)
      {
        SMDiscoveryPlugin.logException("Exception parsing overriden catalgo URI", ex);
      }
    }
    return defaultUri;
  }

  /**
   * @param progress
   * @return the catalog : might be loaded from a file or downloaded from internet
   */
  public IComponentPackageCatalog getDefaultCatalog (SubMonitor progress)
  {
    // newChild(0) hands the cache a child monitor that consumes none of the caller's work.
    return this.getCatalogCache().getCatalog(getDefaultCatalogUri(), progress.newChild(0));
  }

  /**
   * Wraps the family in wildcards for the deviceGroup key; for example, "ABC" becomes "*ABC;*". A
   * null family is stored as a null value under that key.
   */
  protected Map<String, String> getFilterMap (String family)
  {
    Map<String, String> toReturn = new HashMap<>();
    if (family != null)
    {
      family = "*".concat(family).concat(";*");
    }
    toReturn.put("deviceGroup", family);
    return toReturn;
  }

  /**
   * Tells if an already cached SmartManual database is available for this family.
   * 
   * @param series
   * @return true if SmartManual database is in cache
   */
  public boolean isDatabaseInstalledFor (String series)
  {
    Map<String, String> filter = this.getFilterMap(series);
    return this.dbManager.isDatabaseInstalledMacthing(filter);
  }

  /**
   * Tells if an already cached SmartManual database is available for this family and language
   * 
   * @param series
   * @param language
   * @return true if SmartManual database is in cache
   */
  public boolean isDatabaseInstalledFor (String series, String language)
  {
    Map<String, String> filter = this.getFilterMap(series);
    return this.dbManager.isDatabaseInstalledMacthing(filter, language);
  }

  /**
   * Tells if an above cache SmartManual database is available for this family.
   * 
   * @param series
   * @return true if SmartManual database is in catalog
   */
  public boolean isDatabaseAvailableFor (IProgressMonitor monitor, String series)
  {
    // The monitor is only converted and marked done; no work is reported while the lookup runs.
    SubMonitor progress = SubMonitor.convert(monitor);
    Map<String, String> filter = this.getFilterMap(series);
    boolean isAvailable = this.getDbManager().isDatabaseAvaiableFor(filter);
    progress.done();
    return isAvailable;
  }

  /**
   * Tells if an above cache SmartManual database is available for this family and language.
   * 
   * @param series
   * @param language
   * @return true if SmartManual database is in catalog
   */
  public boolean isDatabaseAvailableFor (IProgressMonitor monitor, String series, String langauge)
  {
    SubMonitor progress = SubMonitor.convert(monitor);
    Map<String, String> filter = this.getFilterMap(series);
    boolean isAvailable = this.getDbManager().isDatabaseAvaiableFor(filter, langauge);
    progress.done();
    return isAvailable;
  }

  /**
   * 
   * @param monitor
   * @param deviceGroup
   * @return the first SmartManual database available for this device group
   */
  public IComponentPackage getAvailableDatabasesFor (IProgressMonitor monitor, String deviceGroup)
  {
    // The monitor is marked done before the lookup, so it reports no progress for it.
    SubMonitor progress = SubMonitor.convert(monitor);
    progress.done();
    Map<String, String> filter = this.getFilterMap(deviceGroup);
    return this.getDbManager().getAvaiableDatabaseFor(filter);
  }

  public Shell getWorkbenchWindowShell ()
  {
    IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // getActiveWorkbenchWindow returns null when no window is active, including calls made off the
    // UI thread; in that case this returns null.
    return activeWindow != null ? activeWindow.getShell() : null;
  }

  /**
   * forceAuto bypasses the auto-install preference.
   */
  public void performInstallation (IComponentPackageCatalog catalog, boolean forceAuto)
  {
    if (SMDiscoveryPlugin.getDefault().isAutoInstallEnabled() || forceAuto)
    {
      this.performAutomaticInstallation(catalog);
    }
    else
    {
      this.performManualInstallation(catalog);
    }
  }

  private void performManualInstallation (IComponentPackageCatalog catalog)
  {

    // The popup is built and opened on the display thread through asyncExec, so this method
    // returns at once. Installation happens only when the popup's performInstall is triggered.
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run ()
      {
        DatabasesAvailableNotificationPopup notifiation = new DatabasesAvailableNotificationPopup(
            getWorkbenchWindowShell())
        {
          @Override
          public void performInstall ()
          {
            getDbManager().performInstall(catalog);
          }
        };
        notifiation.open();
      }
    });
  }

  private void performAutomaticInstallation (IComponentPackageCatalog catalog)
  {
    this.getDbManager().performInstall(catalog);
  }

  public void performInstallation (IComponentPackage[] databases, boolean forceAuto)
  {
    // Converting null yields a monitor that reports nowhere.
    SubMonitor progress = SubMonitor.convert(null);
    IComponentPackageCatalog cat = this.getDefaultCatalog(progress.newChild(0));
    // Without a default catalog, nothing is marked or installed, and nothing is logged.
    if (cat == null)
    {
      return;
    }
    for (IComponentPackage database : databases)
    {
      // Marks the catalog's own package with the same id for installation; the passed objects
      // themselves are not changed.
      cat.getPackage(database.getId()).setInstall(true);
    }
    this.performInstallation(cat, forceAuto);
  }

  public SmartManualDatabaseManager getDbManager ()
  {
    return dbManager;
  }

  public SmartManualInstallData[] getInstalledDatabases ()
  {

    // Built from the copy returned by InstalledDatabaseManager, so the array is detached from the
    // stored set.
    return this.installedDbManager.getInstalledDatabase().toArray(i ->
    {
      return new SmartManualInstallData[i];
    });
  }

  /**
   * Chinese locales return the lowercased country code, e.g. zh_CN gives "cn" and zh_TW gives
   * "tw". Other locales return the language code, e.g. ja_JP gives "ja". This matches the
   * lowercase codes that SmartManualInstallData derives from download URIs.
   */
  public String getCurrentLanguageCode ()
  {
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    if (lang.equals("zh"))
    {
      return locale.getCountry().toLowerCase(Locale.ENGLISH);
    }
    return lang;
  }

  public InstalledDatabaseManager getInstalledDbManager ()
  {
    return this.installedDbManager;
  }

  /**
   * Updates the outdated packages
   */
  public void performUpdate ()
  {
    // packages which are older version
    List<IComponentPackage> outOfDatePkgs = getOutOfDatePackages();
    // update the package
    performUpdate(outOfDatePkgs);
  }

  /**
   * Updates the specified packages
   * 
   * @param pkgsOutOfDate
   *          : list of packages to update
   */
  public void performUpdate (List<IComponentPackage> pkgsOutOfDate)
  {
    // An empty list schedules no job.
    if (!pkgsOutOfDate.isEmpty())
    {
      DatabaseUpdateJob updateJob = new DatabaseUpdateJob(pkgsOutOfDate);
      updateJob.schedule();
    }
  }

  /**
   * Gets out date packages
   * 
   * @return List of packages which requires update
   */
  public List<IComponentPackage> getOutOfDatePackages ()
  {
    // The database manager's list of installed packages is compared against the versions recorded
    // by InstalledDatabaseManager.
    List<IComponentPackage> installedPackages = dbManager.getInstalledDatabase();
    List<IComponentPackage> needToUpdateList = new ArrayList<>();
    for (IComponentPackage p : installedPackages)
    {
      SmartManualInstallData installedDb = installedDbManager.getInstalledDatabase(p.getId());
      // Packages with no stored record are skipped. For example, a stored 1.0.0 against a reported
      // 1.1.0 compares below zero, so that package is added.
      if (installedDb != null && installedDb.getVersion().compareTo(Version.parseVersion(p.getVersionString())) < 0)
      {
        needToUpdateList.add(p);
      }
    }
    return needToUpdateList;
  }

}

/*
 * Tracks Smart Manual database packages by id and drives their install, update and removal.
 * Packages registered through addLoadedPackage are queried by project filter and language.
 * performUpdate removes each package's extracted files and then goes through performAdd to
 * performInstall. That method fetches the default catalog, asks for the license agreement once,
 * marks packages with setInstall and schedules a SmartManualInstallPackagesJob. Only the most
 * recently scheduled install job is tracked; when that job is done, the listener shows a summary
 * of the newly installed databases, passes them to the installed-database manager and clears every
 * install flag.
 */
package com.velrator.tools.smartmanual.discovery.internal;

import com.velrator.common.utilities.CoreUtilities;
import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.SMDiscoveryPlugin;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;
import com.velrator.tools.smartbrowser.ui.dialogs.AgreementDialog;
import com.velrator.tools.smartmanual.discovery.ui.internal.dialogs.GenericNotificationPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SmartManualDatabaseManager {

	private static final boolean DEBUG = true;
	/**
	 * Relative folder appended to the download area; the same path is handed to the legacy
	 * migration into the support area.
	 */
	private static final String SMART_MANUAL_PATH = "/smartmanual"; //$NON-NLS-1$
	
	/**
	 * Packages keyed by getId(). Adding a package with an existing id replaces the previous entry.
	 * Install flags on these packages are set during performInstall and reset by the job listener.
	 */
	private Map<String, IComponentPackage> loadedPacked;
	/**
	 * Properties file inside each extracted database folder; its keys are checked as language
	 * codes.
	 */
	private static final String PDF_INFO_FILE = "pdf_info.txt";
	/**
	 * The install job most recently scheduled by performInstall. The listener compares finished
	 * jobs against it to ignore superseded ones, and sets it back to null once it completes.
	 */
	private SmartManualInstallPackagesJob installSmartManualDatabaseJob;
	/**
	 * Only done does work; the other callbacks are empty.
	 */
	private final IJobChangeListener installPackageJobChange = new IJobChangeListener() {

		@Override
		public void sleeping(IJobChangeEvent event) {
		}

		@Override
		public void scheduled(IJobChangeEvent event) {
		}

		@Override
		public void running(IJobChangeEvent event) {

		}

		@Override
		public void done(IJobChangeEvent event) {
			// A newer install job is pending: leave its flags and listener for its own done.
			if(event.getJob() != installSmartManualDatabaseJob) {
				event.getJob().removeJobChangeListener(this);
				return;
			}
			// Order matters: both the popup and the hand-off read packages that are still flagged
			// for install and now report isInstalled, so the flags may be cleared only afterwards.
			showPopupAfterInstallSM();
			addInstalledDbToMamager();
			// Clears the request flag on every loaded package, not only on those that installed,
			// so the next performInstall starts with no package flagged.
			loadedPacked.values().stream().forEach(p -> p.setInstall(false));
			
			if(installSmartManualDatabaseJob != null) {
				installSmartManualDatabaseJob.removeJobChangeListener(this);
				installSmartManualDatabaseJob=null;
			}
		}
		
		
		// Builds one line per package that was both requested and is now installed; requested
		// packages that did not install are left out.
		private void showPopupAfterInstallSM() {
			StringBuilder builderPopupMessage = new StringBuilder();
			loadedPacked.values().stream()
		    .filter(IComponentPackage::isInstall)
		    .filter(IComponentPackage::isInstalled)
		    .forEach( packageItem ->
			builderPopupMessage.append(generateDBNameAndRevision(packageItem))
					);
			showPopupAddedDatabase(builderPopupMessage);
		}
		
		// Passes only the packages requested in this run that are now installed.
		private void addInstalledDbToMamager() {
			var justInstalled = loadedPacked.values().stream()
				    .filter(IComponentPackage::isInstall)
				    .filter(IComponentPackage::isInstalled)
				    .toList();
			
			SmartManualDiscoveryManager.getDefault().getInstalledDbManager().addInstalledSmartManual(justInstalled);
		}

		@Override
		public void awake(IJobChangeEvent event) {

		}

		@Override
		public void aboutToRun(IJobChangeEvent event) {


		}

		// Formats InstallCompleted_Database with the display name as argument 0 and the version
		// string as argument 1.
		private String generateDBNameAndRevision(IComponentPackage installedPackage) {
			return MessageFormat.format(SMDInternalMessages.SmartManualInstallJob_InstallCompleted_Database,
					installedPackage.getDisplayName(),
					installedPackage.getVersionString()
			);
		}

		private void showPopupAddedDatabase(StringBuilder builderPopupMessage) {
			// No popup appears when nothing was installed, for example when every requested
			// package failed.
			if(!builderPopupMessage.toString().isBlank()) {
				String popupMessage = MessageFormat.format(SMDInternalMessages.SmartManualInstallJob_InstallCompleted, builderPopupMessage.toString());
				// Skipped when no workbench is running; asyncExec queues the popup on the UI
				// thread, because this listener may be called off it.
				if (PlatformUI.isWorkbenchRunning()) {
				  Display.getDefault().asyncExec(() -> {	 
					GenericNotificationPopup popup = new GenericNotificationPopup(
							SmartManualDiscoveryManager.getDefault().getWorkbenchWindowShell(),
							SMDInternalMessages.SmartManualInstallJob_InstallCompleted_Title,
							popupMessage,
							15000L);
					popup.open();
				  });				
				}
			}
		}
	};

	public SmartManualDatabaseManager() {
		loadedPacked = new HashMap<>();
	}
	
	/**
	 * Registers the package under its id, replacing any package already stored with the same id.
	 */
	public void addLoadedPackage(IComponentPackage componentPackage) {
		loadedPacked.put(componentPackage.getId(), componentPackage);
	}
	
	/**
	 * Failures are logged and not rethrown, so a refresh continues even if the migration fails.
	 */
	private void migrateLegacyData(IProgressMonitor pm) {
		try {
			CoreUtilities.migrateToSupportArea(new Path(SMART_MANUAL_PATH), pm);
		} catch (IOException e) {
			SMDiscoveryPlugin.logException("Error migrating legacy Smart Manual data", e);
		}
	}
	
	/**
	 * Returns true as soon as one loaded package both matches the filter and is installed; returns
	 * false when nothing is loaded.
	 */
	public boolean isDatabaseInstalledMacthing(Map<String,String> filter) {
		for(IComponentPackage data : loadedPacked.values()) {
			if(data.matchesProjectFilter(filter) && data.isInstalled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores install state: returns true if any loaded package matches the filter.
	 */
	public boolean isDatabaseAvaiableFor(Map<String,String> filter) {
		for(IComponentPackage data : loadedPacked.values()) {
			if(data.matchesProjectFilter(filter)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares against the code that getLanguageCode takes from the package's download URI, which
	 * is lower-cased, so a languageCode with upper-case letters never matches.
	 */
	public boolean isDatabaseAvaiableFor(Map<String,String> filter, String languageCode) {
		for(IComponentPackage data : loadedPacked.values()) {
			if(data.matchesProjectFilter(filter)) {
				if(getLanguageCode(data).equals(languageCode)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The && chain checks install state, then the filter, then the pdf info file on disk, so the
	 * file is read only for installed, matching packages.
	 */
	public boolean isDatabaseInstalledMacthing(Map<String,String> filter, String langauge) {
		for(IComponentPackage data : loadedPacked.values()) {
			if(data.isInstalled() 
					&& data.matchesProjectFilter(filter) 
					&& isDatabaseInstalledForLanguage(data, langauge) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null when CoreUtilities reports no download area; callers in this class check for null
	 * before using the path.
	 */
	public static IPath getSmartManualPath() {
		IPath downloadArea = CoreUtilities.getDownloadAreaPath();
		return downloadArea == null?null:downloadArea.append(SMART_MANUAL_PATH);
	}
	
	/**
	 * Deletes the files directly inside the package's extract folder and then prunes empty
	 * directories. Returns false for an unknown id, a missing smart manual path or an IOException
	 * from the prune. The result of each File.delete is not checked, so true only means the prune
	 * raised no IOException.
	 */
	private boolean removeExtractDatabaseFiles(String dbId) {
		boolean wasRemoved = false;
		IComponentPackage smData = loadedPacked.get(dbId);
		if(smData != null) {			
			IPath extractPath = getExtractPath(smData);
			if(extractPath == null) {
				SMDiscoveryPlugin.logError("Cannot get the path of smartmanual.");
				return false;
			}
			File extractDir = extractPath.toFile();
			// listFiles gives null when the folder is missing or is not a directory; the prune
			// still runs in that case.
			File[] extractedFiles = extractDir.listFiles();
			if(extractedFiles != null) {
				var toRemove = new ArrayList<>(Arrays.asList(extractedFiles));
				toRemove.stream().forEach(File::delete);
			}
			try {
				FileUtils.deleteEmptyDirs(extractDir);
				wasRemoved = true;
			} catch (IOException e) {
				wasRemoved = false;
				SMDiscoveryPlugin.logException("Cannot delete the extracted location.", e);
			}		
		}		
		return wasRemoved;
	}
	
	/**
	 * The folder is derived from the display name: for example, "abc/def" gives <smartmanual
	 * path>/ABC_DEF.
	 */
	private IPath getExtractPath(IComponentPackage smData) {
		 IPath smPath = getSmartManualPath();
		 return smPath == null? null:smPath.append(getExtractLoc(smData));
	}
	
	/**
	 * Reports one unit of work per id; ids with no loaded package are skipped inside
	 * removeExtractDatabaseFiles.
	 */
	protected IStatus performRemoval(Collection<String> dbIds, SubMonitor monitor) {
		monitor.setWorkRemaining(dbIds.size());
		monitor.setTaskName("Removing databases..."); //$NON-NLS-1$

		for (String dbId : dbIds) {
			removeExtractDatabaseFiles(dbId);
			monitor.worked(1);
		}
		
		return null;
	}
	
	/**
	 * Removes and then re-installs the same ids. The removal result is ignored, and the returned
	 * status is that of the add step.
	 */
	public IStatus performUpdate(Collection<String> dbIds, SubMonitor monitor) {
		monitor.setWorkRemaining(dbIds.size());
		monitor.setTaskName("Updating databases..."); //$NON-NLS-1$
	
		performRemoval(dbIds, monitor);
		
		return performAdd(dbIds, monitor);
	}
	
	/**
	 * Resets the remaining work to one unit per id before installing.
	 */
	public IStatus performAdd(Collection<String> dbIds, SubMonitor monitor) {

		monitor.setWorkRemaining(dbIds.size() /* add */);
		monitor.setTaskName("Adding databases..."); //$NON-NLS-1$
		
		 return performInstall(new ArrayList<>(dbIds), monitor);
	}
		
	/**
	 * Returns OK at once for an empty list, so no catalog is fetched. Otherwise each id is looked
	 * up in the default catalog and marked through handleInstallAgreement. The one-element arrays
	 * carry flags across those calls and out of the UI lambda. An install job is scheduled only if
	 * some package was accepted.
	 */
	public IStatus performInstall(List<String> dbIds, SubMonitor monitor) {
		boolean isInstall[] = new boolean[1];
		if(dbIds.isEmpty()) {
			return Status.OK_STATUS;
		}
		IComponentPackageCatalog catalog = SmartManualDiscoveryManager.getDefault().getDefaultCatalog(monitor);
		boolean isDisplayAgreementDialog[]=  new boolean[1];
		boolean isAgree[]=  new boolean[1];
		for(String toInstall : dbIds) {
			IComponentPackage pToInstall = catalog.getPackage(toInstall);
			handleInstallAgreement(pToInstall,isDisplayAgreementDialog,isInstall, isAgree);
		}
		// Marked done before the install job is scheduled; that job reports progress on its own
		// monitor.
		monitor.done();
		
		// isInstall is true when at least one package had no license, or when the agreement was
		// accepted.
		if(isInstall[0]) { 
			return  performInstall(catalog);
		}else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Only the first licensed package opens the agreement dialog, synchronously on the UI thread;
	 * later licensed packages follow that answer through isAgree. Each accepted package gets
	 * setInstall(!isInstalled()), so an installed one stays unflagged. Example: with A and B
	 * licensed and C without a license, declining the dialog leaves A and B unflagged, while C is
	 * flagged and isInstall becomes true.
	 */
	private void handleInstallAgreement(IComponentPackage pToInstall, boolean[] isDisplayAgreementDialog,
			boolean[] isInstall, boolean[] isAgree) {
		if(pToInstall.getLicenseUrl() != null) {
			if(!isDisplayAgreementDialog[0]) {
				isDisplayAgreementDialog[0] = true;
				Display.getDefault().syncExec(() -> {					
					try {
						String licenseUrl = SmartManualDatabaseManager.getLicense(pToInstall.getLicenseUrl());
						URL htmlURL = new URL(licenseUrl);						
						AgreementDialog dialog = new AgreementDialog(
								SmartManualInstallPackagesJob.getWorkbenchWindowShell(), htmlURL);
						if (dialog.open() == Window.OK) {
							isInstall[0] = true;
							isAgree[0] = true;
							pToInstall.setInstall(!pToInstall.isInstalled());
						}
					} catch (MalformedURLException e) {
						SMDiscoveryPlugin.logException("Unable to open \"Teams and Conditions\" page", e); //$NON-NLS-1$
					}
				});				
			}else if(isAgree[0]) {
				pToInstall.setInstall(!pToInstall.isInstalled());
			}		
		}else {
			isInstall[0] = true;
			pToInstall.setInstall(!pToInstall.isInstalled());			
		} 
	}		
		
	/**
	 * Picks the URL for the default locale's language from text such as "de=url1,en=url2", falling
	 * back to the en entry; returns an empty string when neither is present. Example: for locale
	 * fr and "en=X,de=Y" there is no fr entry, so X is returned.
	 */
	public static String getLicense(String url) {
		String language = Locale.getDefault().getLanguage();
        // The captured value runs up to the next comma or whitespace.
        Pattern pattern = Pattern.compile(language + "=([^,\\s]+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
		if(!language.equals("en")) {			
			 pattern = Pattern.compile("en=([^,\\s]+)");
			 matcher = pattern.matcher(url);
			 if (matcher.find()) {
				return matcher.group(1);
			 }
		}
		// An empty result makes new URL throw MalformedURLException in handleInstallAgreement;
		// that is logged and leaves the package unflagged.
		return "";
	}
	
	/**
	 * Replaces the tracked job before scheduling, so the listener ignores a job from an earlier
	 * call when that job finishes. The OK status only means the job was scheduled.
	 */
	public IStatus performInstall(IComponentPackageCatalog catalog) {
 
		installSmartManualDatabaseJob = new SmartManualInstallPackagesJob(catalog);
		installSmartManualDatabaseJob.addJobChangeListener(installPackageJobChange);
		// The job's SingletonRule keeps two install jobs from running at the same time.
		installSmartManualDatabaseJob.schedule();
		return Status.OK_STATUS;
	}
	

	/**
	 * Only migrates legacy data into the support area; one unit of work covers the migration.
	 */
	public IStatus refreshExtractedDatabases(IProgressMonitor progress) {
		SubMonitor monitor = SubMonitor.convert(progress, "Refreshing Smart Manuals", 1);

		migrateLegacyData(monitor.split(1));

		monitor.worked(1);
		return null;
	}

	/**
	 * Returns an unmodifiable snapshot of the installed packages.
	 */
	public List<IComponentPackage> getInstalledDatabase() {
		return loadedPacked.values().stream().filter(IComponentPackage::isInstalled).toList();
	}

	/** Implements the Repair operation on a specified database */
	public IStatus performRepair(String dbId, SubMonitor monitor) {
		monitor.setWorkRemaining(1);
		monitor.setTaskName("Repairing databases..."); //$NON-NLS-1$
		System.out.printf("Rapairing Database Database %s\n", dbId); //$NON-NLS-1$
		performUpdate(Arrays.asList(dbId), monitor);
		return null;
	}
	
	private String getExtractLoc(IComponentPackage smData) {
		// Locale.ENGLISH keeps upper-casing independent of the user's locale, for example avoiding
		// the Turkish dotted I.
		return smData.getDisplayName().replace("/", "_").toUpperCase(Locale.ENGLISH);
	}
	
	// language code is taken from the "_<lang>.zip" suffix of the download URI
	private String getLanguageCode(IComponentPackage smData) {
		// Default when the URI ends with "_en.zip". Otherwise the text between the last underscore
		// and the last ".zip" is used: for example, "manual_DE.zip" gives "de".
		String lang = "en";
		String uri = smData.getDownloadInfo().getUri();
		if(!uri.endsWith("_en.zip")) {
			lang = uri.substring(uri.lastIndexOf("_")+1, uri.lastIndexOf(".zip"));
		}
		return lang.toLowerCase();
	}
	
	/**
	 * True only when the extracted folder holds pdf_info.txt with langCode as a key; a missing
	 * file or a read error yields false.
	 */
	private boolean isDatabaseInstalledForLanguage(IComponentPackage db, String langCode) {
		IPath extractedPath = getExtractPath(db);
		if(extractedPath == null) {
			return false;
		}
		File pdfInfoFile = extractedPath.append(PDF_INFO_FILE).toFile();
		if(pdfInfoFile.exists()) {
			try (FileInputStream input = new FileInputStream(pdfInfoFile)) {
				Properties pdfInfo = new Properties();
				pdfInfo.load(input);
				return pdfInfo.containsKey(langCode);
			} catch (Exception e) {
				SMDiscoveryPlugin.logException("Cannot get file for pdf information.", e);
			}
		}
		return false;
	}

	/**
	 * Returns the first matching package in HashMap iteration order, which is unspecified when
	 * several match; returns null when none does.
	 */
	public IComponentPackage getAvaiableDatabaseFor(Map<String, String> filter) {
		for(IComponentPackage data : loadedPacked.values()) {
			if(data.matchesProjectFilter(filter)) {
				return data;
			}
		}
		return null;
	}
}

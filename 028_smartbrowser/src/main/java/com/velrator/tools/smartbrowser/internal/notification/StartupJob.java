/*
 * Runs once as a background job at Smart Browser startup: it initializes context help, registers
 * notification providers from the extension registry and loads notification messages. When the
 * news-polling preference is on, it then polls RSS news, depending on how many days have passed
 * since the last recorded check. Next it compares the running product id and version with those
 * saved in the user-scope preference node. A change stores the new values, clears the
 * feedback-popup flag and restarts the installation clock, while an unchanged product may show the
 * feedback popup once after a month. UI work is handed to the display thread with asyncExec.
 */
package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.cdt.core.preferences.VelratorUserScope;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBLogger;
import com.velrator.tools.smartbrowser.internal.contexthelp.ContextHelpManager;
import com.velrator.tools.smartbrowser.internal.rssreader.RssReaderManager;
import com.velrator.tools.smartbrowser.internal.rssreader.RssStore;
import com.velrator.tools.smartbrowser.notification.api.INotificationProvider;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.popup.FeedbackPopup;
import com.velrator.tools.smartbrowser.utils.UtilDate;
import com.velrator.tools.smartbrowser.utils.UtilUrlInfo;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Job for execute the processing of notification module at the startup of Smart Browser
 *
 */
public class StartupJob extends Job {
	
	private static final String JOB_NAME = "Smart Browser Notification Startup";
	
	private static final String ID_ATTRIBUTE = "id";
	private static final String CLASS_ATTRIBUTE = "class";
	
	/**
	 * Constructor
	 */
	public StartupJob() {
		super(JOB_NAME);
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		UtilUrlInfo.get("LastUpdate");
		// Read once and reused for both the context help topic search and the RSS polling below,
		// so both follow the same setting for this run.
		boolean isAutomaticNewsPolling = Activator.getDefault().getPreferenceStore().getBoolean("Setting.NewsPolling");
		ContextHelpManager.getInstance().initialize();
		if(isAutomaticNewsPolling){
			ContextHelpManager.getInstance().searche2studioTopic();
		}
		collectNotificationProviders();
		NotificationManager.getInstance().loadMessages();
		
		// Update rss notification
		if(isAutomaticNewsPolling){
			TargetMcuManager.TargetMcuInfo mcuInfo = null;
			Date lastCheckingDate = RssStore.getInstance().getLastChecking();
			// Polling runs once differenceDays reports a gap of one day or more; otherwise only
			// the next scheduled check time is logged.
			if(UtilDate.differenceDays(new Date(),lastCheckingDate) >= 1){
				RssReaderManager.pollNews(monitor, mcuInfo);	
			} else {
				Date nextCheckingDate = new Date(lastCheckingDate.getTime() + UtilDate.ONE_DAY_TIME);
				SBLogger.logMessage(String.format("Notification list is confirmed every 24 hours. The next update schedule is %s.", nextCheckingDate.toString()));
			}	
		}
		
		/// Detect Product ID and Product Version
		String productVer = "";
		// Both stay empty when no product or defining bundle is available; an empty stored id
		// counts as blank below, so every such start takes the reset branch and never reaches the
		// feedback popup path.
		String productId = "";
		IProduct product = Platform.getProduct();
		if (product != null && product.getDefiningBundle() != null) {
			Version version = product.getDefiningBundle().getVersion();
			productId = product.getId();
			// Only major, minor and micro are kept, so a bundle version 7.2.0.v1234 is stored as
			// 7.2.0, and a change in the qualifier alone does not count as a new version.
			productVer = String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
		}
		
		/// Get str Product ID and Version from store.
		IEclipsePreferences preferenceStore = VelratorUserScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
		String proIdStore = preferenceStore.get("Setting.Product.Id","");
		String proVersionStore = preferenceStore.get("Setting.Product.Version", "");
		//// Compare.
		if(proIdStore.isBlank() || !(proIdStore.equals(productId)) || proVersionStore.isBlank() || !(proVersionStore.equals(productVer))){
			/// Set New values to Store.
			preferenceStore.put("Setting.Product.Id", productId);
			preferenceStore.put("Setting.Product.Version", productVer);
			// Clearing the flag and restarting the installation day lets a new product or version
			// show the feedback popup again, one month after this start.
			preferenceStore.putBoolean("Setting.FeedbackPopup.Opened", false);
			///Set Date Installation:
			preferenceStore.putLong("Setting.Installation.Day", System.currentTimeMillis());
			
			try {
				// Persists the node; a failure is only logged, so the same comparison and reset
				// may repeat on the next start.
				preferenceStore.flush();
			} catch (BackingStoreException e) {
				Activator.logException("Flushing error Setting.Product.Version", e);
			}
		}
		else {
			//Open PopUp
			if(isOverOneMonthFromInstallation()) {
				boolean opened = preferenceStore.getBoolean("Setting.FeedbackPopup.Opened", false);
				if(!opened) {
					/// Open popup to select Feedback
					openSendFeedbackPopup();
					// The flag is saved as soon as the popup is queued on the UI thread, not after
					// it is shown, so a popup that fails to open is not offered again.
					preferenceStore.putBoolean("Setting.FeedbackPopup.Opened", true);
					
					/// flush to disk
					try {
						preferenceStore.flush();
					} catch (BackingStoreException e) {
						Activator.logException("Error when flushing Setting.FeedbackPopup.Opened", e);
					}
				}

			}
		}
		
		return Status.OK_STATUS;
	}


	/**
	 * Instantiates the class attribute of each element of the notificationProviders extension
	 * point and registers it under its id attribute; elements whose class is not an
	 * INotificationProvider are skipped. Any exception ends the whole loop and is logged, so
	 * providers after the failing element are not registered.
	 */
	private void collectNotificationProviders() {
		try {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			if (reg != null) {
				IConfigurationElement[] elements =
						reg.getConfigurationElementsFor(
								"com.velrator.tools.smartbrowser.notification.api.notificationProviders");
				for (IConfigurationElement element : elements) {
					String providerId = element.getAttribute(ID_ATTRIBUTE);
					Object classObj = element.createExecutableExtension(CLASS_ATTRIBUTE);
					if (classObj instanceof INotificationProvider) {
						final INotificationProvider providerInstance =
								(INotificationProvider) classObj;
						NotificationManager.getInstance().addProvider(providerId, providerInstance);
						Display.getDefault().asyncExec(new Runnable() {

							/**
							 * @see java.lang.Runnable#run()
							 */
							@Override
							public void run() {
								// Runs later on the UI thread, after the provider has already been
								// added to NotificationManager on the job thread.
								providerInstance.startupExecuted();
							}
						});
					}
				}
			}
		} catch (Exception ex) {
			Activator.logException(ex);
		}
		
	}

	/**
	 *  Check whether more than 1 month has passed since the installation day.
	 * @return true if more than 1 month has passed, false otherwise
	 */
	private boolean isOverOneMonthFromInstallation() {
		boolean isOneMonthPass = false;
		IEclipsePreferences preferenceStore = VelratorUserScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
		// -1 marks a missing installation day; in that case the current time is saved and false is
		// returned, so the month is counted from this first check.
		long dayInstallation = preferenceStore.getLong("Setting.Installation.Day", -1);
		if(dayInstallation != -1) {
			/// Compare current & install day
			/// Day installation add 1 month
			Calendar installCal = Calendar.getInstance();
			installCal.setTimeInMillis(dayInstallation);
			// Calendar clamps the day of month, so an installation on January 31 gives a limit of
			// February 28 or 29; the result is true only when now is strictly after that instant.
			installCal.add(Calendar.MONTH, 1);

			/// Check now is over or not.
			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(System.currentTimeMillis());
			if(current.after(installCal)) {
				isOneMonthPass = true;
			}
			
		}
		else {
			preferenceStore.putLong("Setting.Installation.Day", System.currentTimeMillis());
			
			try {
				preferenceStore.flush();
			} catch (BackingStoreException e) {
				Activator.logException("Error when flushing Setting.Installation.Day", e);
			}
		}
		return isOneMonthPass;
	}
	
	private void openSendFeedbackPopup() {
		Display.getDefault().asyncExec(() -> {
			IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// With no active workbench window the popup is requested with a null shell.
			Shell shell = activeWindow != null ? activeWindow.getShell() : null;
			FeedbackPopup popup = FeedbackPopup.getInstance(shell);
			popup.open();
		});
	}

}

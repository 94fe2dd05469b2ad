/*
 * Prepares Smart Manual database discovery in the background: it refreshes the extracted
 * databases, and when the "discovery.search" preference is on, it loads the default package
 * catalog and syncs installed packages. It then runs an update and starts the workspace monitor.
 * If the catalog cannot be obtained, the job tells the user and stops early. In that case neither
 * the update nor the monitor startup runs.
 */
package com.velrator.tools.smartmanual.discovery.internal;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.InstalledDatabaseManager;
import com.velrator.tools.smartmanual.discovery.SMDiscoveryPlugin;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;
import com.velrator.tools.smartmanual.discovery.ui.internal.dialogs.GenericNotificationPopup;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * This job takes care of doing housekeeping and setting up Smart Manual
 * database discovery mechanisms
 * 
 */
public class StartupJob extends Job
{

	public StartupJob()
	{
		super(SMDInternalMessages.StartupJob_JobName);
	}

	@Override
	protected IStatus run(IProgressMonitor progressMonitor)
	{
		SubMonitor monitor = SubMonitor.convert(progressMonitor);
		monitor.beginTask(SMDInternalMessages.StartupJob_TaskName, 3);
		
		// refresh the extracted databases
		SmartManualDiscoveryManager.getDefault().getDbManager().refreshExtractedDatabases(monitor.newChild(0));
		monitor.worked(1);

		IPreferenceStore prefsStore = SMDiscoveryPlugin.getDefault().getPreferenceStore();
		boolean searchEnabled = prefsStore.getBoolean("discovery.search"); //$NON-NLS-1$
		
		if (searchEnabled)
		{
			// newChild(0) gives the catalog fetch no share of the three ticks, so progress moves
			// only through the explicit worked calls.
			IComponentPackageCatalog catalog = SmartManualDiscoveryManager.getDefault().getDefaultCatalog(monitor.newChild(0));
			if (catalog == null)
			{
				// asyncExec queues the popup on the UI thread without blocking this job thread,
				// which goes on to return at once.
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						GenericNotificationPopup popup = new GenericNotificationPopup(
							SmartManualDiscoveryManager.getDefault().getWorkbenchWindowShell(),
							SMDInternalMessages.StartupJob_UnableToDownload_Title,
							SMDInternalMessages.StartupJob_UnableToDownload_ErrorMessage
						);
						popup.open();
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
				processManageInstalledDb(catalog);
			monitor.worked(1);
		}
		else
		{
			monitor.done();
		}

		SmartManualDiscoveryManager.getDefault().performUpdate();
		monitor.worked(1);

		// startup reads the same preference again and registers for its changes, so turning search
		// on or off later starts or stops listening.
		SmartManualWorkspaceMonitor.getInstance().startup();
		
		monitor.worked(1);
		return Status.OK_STATUS;
	}
	
	private void processManageInstalledDb(IComponentPackageCatalog catalog)
	{
		List<IComponentPackage> installedPkgs = catalog.getAllPackages().stream().filter(IComponentPackage::isInstalled)	.toList();
		InstalledDatabaseManager intalledDbManager = SmartManualDiscoveryManager.getDefault().getInstalledDbManager();
		
		// Packages are re-recorded only when the catalog marks some as installed but the
		// installed-database manager holds none. An empty catalog list, or any existing record,
		// skips this.
		if(!installedPkgs.isEmpty() && intalledDbManager.getInstalledDatabase().isEmpty())
		{
			SmartManualDiscoveryManager.getDefault().performUpdate(installedPkgs);
		}
	}

}

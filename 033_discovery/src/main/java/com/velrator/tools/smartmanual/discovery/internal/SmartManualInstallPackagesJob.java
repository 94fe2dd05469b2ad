/*
 * Installs the packages of a catalog through IPackageInstallerService in a background job. Every
 * instance uses the shared SingletonRule, so these install jobs never run concurrently. When run,
 * it queues an AutoInstallNotificationPopup on the UI thread, then calls the service once with the
 * catalog and the job's monitor and returns the service's status.
 */
package com.velrator.tools.smartmanual.discovery.internal;

import com.velrator.software.installer.IPackageInstallerService;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.ui.internal.dialogs.AutoInstallNotificationPopup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SmartManualInstallPackagesJob extends Job{
	private final IComponentPackageCatalog catalog;
	
	/**
	 * Conflicts with and contains only itself, so jobs holding INSTANCE run one after another
	 * while jobs with other rules are unaffected.
	 */
	protected static class SingletonRule implements ISchedulingRule {
		
		public static final ISchedulingRule INSTANCE = new SingletonRule();

		@Override
		public boolean contains(ISchedulingRule rule) {
			if(rule == this) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if(rule == this) {
				return true;
			}
			return false;
		}

	}
	
	public SmartManualInstallPackagesJob(IComponentPackageCatalog catalog) {
		super(SMDInternalMessages.SmartManualInstallJob_JobName);
		this.catalog = catalog;
		setRule(SingletonRule.INSTANCE);
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
						
			// asyncExec does not wait, so the popup, which receives this job, opens while the
			// installation proceeds.
			Display.getDefault().asyncExec(() -> {
				AutoInstallNotificationPopup popup = new AutoInstallNotificationPopup(getWorkbenchWindowShell(), this);
				popup.open();
			});
				
			IStatus[] installResult = new IStatus[1]; 
			// callOnce obtains the service, runs the lambda and releases the service; the array
			// lets the lambda hand back the status.
			ServiceCaller.callOnce(SmartManualInstallPackagesJob.class, IPackageInstallerService.class, installService -> {			
				installResult[0] = installService.performPackageInstallation(catalog, monitor);
			});
			monitor.done();

		return installResult[0];
	}
	
	public IComponentPackageCatalog getCatalog() {
		return catalog;
	}
	
	/**
	 * Null when there is no active workbench window, which includes calls made from a non-UI
	 * thread.
	 */
	public static Shell getWorkbenchWindowShell() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return activeWindow != null ? activeWindow.getShell() : null;
	}

}

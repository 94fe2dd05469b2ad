/*
 * Runs once the workbench is available. It registers a listener that saves the notification
 * messages after the workbench shuts down, then starts the startup notification job in the
 * background.
 */
package com.velrator.tools.smartbrowser;

import com.velrator.tools.smartbrowser.internal.notification.NotificationManager;
import com.velrator.tools.smartbrowser.internal.notification.StartupJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true)
public class SBStartup {
	@Reference
	private IWorkbench workbench;

	@Activate
	private void earlyStartup() {
		// Save notification messages when the workbench shuts down.
		workbench.addWorkbenchListener(new IWorkbenchListener() {
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				// Returning true means this listener never vetoes shutdown.
				return true;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
				NotificationManager.getInstance().saveMessages();
			}
		});

		// Run the startup notification work in a background job.
		StartupJob job = new StartupJob();
		// DECORATE is the lowest job priority, so this job yields to other pending jobs; schedule
		// returns at once.
		job.setPriority(Job.DECORATE);
		job.schedule();
	}
}

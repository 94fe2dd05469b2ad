/*
 * A background job that hands the display of a message popup to the UI thread. run only queues
 * that work and returns at once, so the job reports OK before the popup opens. The popup is
 * parented to the active workbench window's shell, and nothing is shown when no window is active.
 */
package com.velrator.tools.sc.common.sdm.ui.notification;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class R365NotificationLauncherJob extends Job
{
    private String message;

    public R365NotificationLauncherJob(String jobName, String message)
    {
        super(jobName);
        this.message = message;
    }

    private Shell getWorkbenchWindowShell()
    {
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Null when the workbench has no active window, which makes run skip the popup.
        return (activeWindow != null) ? activeWindow.getShell() : null;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        // Queued with asyncExec because the job runs off the UI thread, and SWT widgets must be
        // created on it.
        Display.getDefault().asyncExec(() -> {
            Shell shell = getWorkbenchWindowShell();
            if (shell != null)
            {
                R365UpdatesPopup popup = new R365UpdatesPopup(shell, message);
                popup.open();
            }
        });

        monitor.done();
        return Status.OK_STATUS;
    }
}

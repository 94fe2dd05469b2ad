/*
 * Pulls the ECO JSON of an R365 project, either from the server or from a local file the user
 * picks, and applies it to a project through the SDM configuration service. execute first looks
 * for the target in the workspace projects and selection, then falls back to the active editor's
 * path. It hands the project, name, location and optional file name to doPerformPull.
 * doPerformPull runs the work in a progress dialog, fetches the library components and calls
 * applySdm once through ServiceCaller. Outcomes are reported to the user as scheduled
 * notifications, not as thrown exceptions.
 */
package com.velrator.tools.sc.common.sdm.ui.handler;

import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.sc.common.sdm.core.api.ISdmConfigurationService;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;
import com.velrator.tools.sc.common.sdm.ui.apiflow.SdmConfigurationFlow;
import com.velrator.tools.sc.common.sdm.ui.util.R365UiUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for the R365 project pull command that pulls R365 project JSON
 * from the server or from a local file.
 *
 */
public class R365ProjectPullHandler extends AbstractR365ProjectHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        IProject project = getCurrentProject();
        IR365SoftwareProject r365Project = Adapters.adapt(project, IR365SoftwareProject.class);
        // The workspace project is used when it adapts to an R365 project, or when there is no
        // editor path to fall back on; in that second case r365Project can be null, and
        // doPerformPull then reports "not found".
        if (project != null && (r365Project != null || getProjectPathFromEditor() == null)) {
            String fileName = null;
            if (useLocalEcoPrompt()) {
                fileName = promptOpenFile(project.getLocation().toOSString(), project.getName());
                // A null name means the user cancelled the file dialog, so nothing is pulled.
                if (fileName == null) {
                    return null;
                }
            }
            doPerformPull(r365Project, project.getName(), project.getLocation(), fileName);
        } else {
            // Reached when no workspace project was found, or when it is not an R365 project while
            // an editor path exists. No local-file prompt is offered on this path, and the path's
            // last segment is used as the project name.
            IPath projectPath = getProjectPathFromEditor();
            if (projectPath != null) {
                IR365SoftwareProject softwareProject = Adapters.adapt(projectPath, IR365SoftwareProject.class);
                doPerformPull(softwareProject, projectPath.lastSegment(), projectPath, null);
            }
        }
        return null;
    }

    /**
     * Performs a pull on the selected project.
     *
     * @param r365SoftwareProject selected R365 software project
     * @param projectName project name
     * @param projectPath project path
     * @param filename the filename to use for a local ECO JSON file, or {@code null} for workspace I/O
     */
    private void doPerformPull(IR365SoftwareProject r365SoftwareProject, String projectName, IPath projectPath, String filename) {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        dialog.setCancelable(false);
        try {
            // With fork=true and cancelable=false, the work runs off the UI thread and cannot be
            // cancelled. Because the null-project check sits inside the runnable, that failure is
            // also reported by notification.
            dialog.run(true, false, monitor -> {
                if (r365SoftwareProject == null) {
                    ILog.get().error("Error the specified R365 project was not found: " + projectName); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PullFailure, Messages.r365ErrorR365ProjectNotFound));
                    return;
                }

                // With a null filename the JSON comes from the server via sdmPull, otherwise it is
                // read from the chosen file. Try-with-resources closes either stream after the
                // apply step.
                try (InputStream inputEco = filename == null ? SdmConfigurationFlow.sdmPull(r365SoftwareProject)
                    : new FileInputStream(filename)) {
                    // get the list of library components for this solution
                    List<SdmLibraryComponent> libraryComponents = SdmConfigurationFlow.fetchLibrarySoftwareComponents();

                    // acquire SdmConfigurationFlow service, and apply the ECO project content received
                    boolean[] result = new boolean[1];
                    // Single-element arrays let the service lambda hand back values, since
                    // captured locals must be effectively final.
                    IStatus[] status = new IStatus[1];
                    ServiceCaller.callOnce(getClass(), ISdmConfigurationService.class, service -> {
                        try {
                            result[0] = service.applySdm(projectName, projectPath, r365SoftwareProject.getId(), inputEco, libraryComponents, true);
                        } catch (CoreException e) {
                            status[0] = Status.error("Error applying ECO", e); //$NON-NLS-1$
                        }
                    });

                    // If applySdm returns false without throwing, or no service was available so
                    // the callback never ran, neither notification is shown.
                    if (result[0]) {
                        showNotification(Messages.notifcationR365PullSuccess);
                    } else if (status[0] != null && !status[0].isOK()) {
                        showNotification(getFormattedErrorMessage(Messages.notifcationR365PullFailure, R365UiUtils.getUnwoundErrorMessage(status[0].getException())));
                    }

                    monitor.done();
                } catch (IOException | CoreException e) {
                    ILog.get().error("Error requesting ECO: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PullFailure, R365UiUtils.getUnwoundErrorMessage(e)));
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            ILog.get().error("Error performing ECO pull: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
            // Finishes the progress monitor when the run ends in an exception.
            dialog.getProgressMonitor().done();
            showNotification(getFormattedErrorMessage(Messages.notifcationR365PullFailure, R365UiUtils.getUnwoundErrorMessage(e)));
        }
    }

    /**
     * Prompt to open a file
     * @param defaultLocation the default file system location
     * @param defaultFileName the default file name
     * @return the filename to use for local I/O
     */
    private String promptOpenFile(String defaultLocation, String defaultFileName) {
        // The dialog opens at the project location with the project name prefilled, listing .json
        // files first. open() returns null when the user cancels.
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText("Select ECO file"); //$NON-NLS-1$
        dialog.setFilterExtensions(new String[] { "*.json", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.setFilterNames(new String[] { "*.json", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.setFilterPath(defaultLocation);
        dialog.setFileName(defaultFileName);
        return dialog.open();
    }

    /**
     * @return the active shell
     */
    private Shell getShell() {
        // Both the progress dialog and the file dialog are parented on this shell.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

}

package com.velrator.tools.sc.common.sdm.ui.handler;

import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.sc.common.sdm.core.api.ISdmConfigurationService;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;
import com.velrator.tools.sc.common.sdm.ui.apiflow.SdmConfigurationFlow;
import com.velrator.tools.sc.common.sdm.ui.util.R365UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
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
 * Handler for the R365 project push command that pushes R365 project JSON
 * to the server or to a local file.
 *
 */
public class R365ProjectPushHandler extends AbstractR365ProjectHandler {

    /**
     * Same flow as the pull handler, except that the local-file branch asks for a save location.
     */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        IProject project = getCurrentProject();
        IR365SoftwareProject r365Project = Adapters.adapt(project, IR365SoftwareProject.class);
        if (project != null && (r365Project != null || getProjectPathFromEditor() == null)) {
            String fileName = null;
            if (useLocalEcoPrompt()) {
                fileName = promptSaveFile(project.getLocation().toOSString(), project.getName());
                if (fileName == null) {
                    return null;
                }
            }
            doPerformPush(r365Project, project.getName(), project.getLocation(), fileName);
        } else {
            IPath projectPath = getProjectPathFromEditor();
            if (projectPath != null) {
                IR365SoftwareProject softwareProject = Adapters.adapt(projectPath, IR365SoftwareProject.class);
                doPerformPush(softwareProject, projectPath.lastSegment(), projectPath, null);
            }
        }
        return null;
    }

    /**
     * Performs a push on the selected project.
     *
     * @param r365SoftwareProject selected R365 software project
     * @param projectName project name
     * @param projectPath project path
     * @param filename the filename to use for a local ECO JSON file, or {@code null} for workspace I/O
     */
    private void doPerformPush(IR365SoftwareProject r365SoftwareProject, String projectName, IPath projectPath, String filename) {
        // prompt the user to save any pending configuration edits on re-generating the ECO JSON
        R365UiUtils.promptSaveProjectConfigurationEditor(projectPath);

        // Created after the save prompt so that the prompt runs on the UI thread before the work
        // is forked; the dialog cannot be cancelled.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        dialog.setCancelable(false);
        try {
            dialog.run(true, false, monitor -> {
                // Checked inside the runnable so that a missing project still ends in a failure
                // notification.
                if (r365SoftwareProject == null) {
                    ILog.get().error("Error the specified R365 project was not found: " + projectName); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, Messages.r365ErrorR365ProjectNotFound));
                    return;
                }

                Path newBaselinePath;
                try {
                    // use a temporary file for storing the JSON for this push, provided
                    // the push was successful, the file will be moved to the project baseline
                    newBaselinePath = Files.createTempFile("sdm", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (IOException e) {
                    ILog.get().error("Error creating ECO file: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(e)));
                    return;
                }
                // The temporary file lives in the default temp directory, not in the project.
                File newBaselineFile = newBaselinePath.toFile();

                // The generated version is needed later by sdmPush. It stays 0 if the service
                // callback never runs.
                int[] version = new int[1];
                try {
                    // get the list of library components for this project
                    List<SdmLibraryComponent> libraryComponents = SdmConfigurationFlow.fetchLibrarySoftwareComponents();

                    // acquire SdmConfigurationFlow service, and generate ECO project content
                    IStatus[] status = new IStatus[1];
                    // If no service is available the callback does not run, and the push stops
                    // before anything is sent.
                    boolean serviceCalled = ServiceCaller.callOnce(getClass(), ISdmConfigurationService.class, service -> {
                        try {
                            version[0] = service.generateSdm(projectName, projectPath, r365SoftwareProject.getId(), IPath.fromFile(newBaselineFile),
                                libraryComponents);
                        } catch (CoreException e) {
                            status[0] = Status.error("Error generating ECO", e); //$NON-NLS-1$
                        }
                    });
                    if (!serviceCalled) {
                        ILog.get().error("Error generating ECO: configuration service not available"); //$NON-NLS-1$
                        showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, "Configuration service not available")); //$NON-NLS-1$
                        return;
                    }
                    // A generation failure stops before anything is sent, and the existing
                    // baseline is left unchanged.
                    if (status[0] != null && !status[0].isOK()) {
                        showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(status[0].getException())));
                        return;
                    }
                } catch (CoreException e) {
                    ILog.get().error("Error generating ECO: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(e)));
                    return;
                }

                // upon successful generation of the ECO JSON, apply the push
                try (FileInputStream ecoData = new FileInputStream(newBaselineFile)) {
                    // The version is sent only to the server; a local copy overwrites any existing
                    // file at the chosen path.
                    if (filename == null) {
                        SdmConfigurationFlow.sdmPush(r365SoftwareProject, ecoData, version[0]);
                    } else {
                        Files.copy(ecoData, new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException | CoreException e) {
                    ILog.get().error("Error performing ECO push:" + e.getLocalizedMessage(), e); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(e)));
                    return;
                }

                // update the old baseline from the contents of the new baseline
                // this ensures the old and new baseline match
                Path baselinePath = projectPath.append(SDM_JSON_FILENAME).toPath();
                try {
                    // The baseline is replaced only after a successful push, so .sdm_json always
                    // matches the last content pushed.
                    Files.move(newBaselinePath, baselinePath, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    ILog.get().error("Error updating SDM baseline: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
                    showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(e)));
                    // The temporary file was not moved, so it is removed when the JVM exits.
                    newBaselinePath.toFile().deleteOnExit();
                    return;
                }

                // Success is reported only after the baseline has been updated.
                monitor.done();
                showNotification(Messages.notifcationR365PushSuccess);
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // Failures thrown out of the runnable arrive here wrapped, so the message is unwound
            // before it is shown.
            ILog.get().error("Error performing ECO push: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
            dialog.getProgressMonitor().done();
            showNotification(getFormattedErrorMessage(Messages.notifcationR365PushFailure, R365UiUtils.getUnwoundErrorMessage(e)));
        }
    }

    /**
     * Prompt to save a file
     * @param defaultLocation the default file system location
     * @param defaultFileName the default file name
     * @return the filename to use for local I/O
     */
    private String promptSaveFile(String defaultLocation, String defaultFileName) {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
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
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

}

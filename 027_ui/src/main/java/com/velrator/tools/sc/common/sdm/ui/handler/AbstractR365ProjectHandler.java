package com.velrator.tools.sc.common.sdm.ui.handler;

import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.sc.common.sdm.ui.notification.R365NotificationLauncherJob;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract handler for R365 project JSON generation. Extracts the base logic of handling
 * command and UI invocations for the push and pull handlers.
 *
 */
public abstract class AbstractR365ProjectHandler implements IHandler2 {

    /** Used to test for local ECO JSON files (workspace vs filesystem) */
    private static final Boolean SDM_LOCAL_FILE_IO = Boolean.getBoolean("com.velrator.cdt.ddsc.r365.ui.sdmLocalFileIo"); //$NON-NLS-1$

    /** The filename used within a project to store the state of the software description. */
    public static final String SDM_JSON_FILENAME = ".sdm_json"; //$NON-NLS-1$

    /**
     * Constructor.
     */
    public AbstractR365ProjectHandler() {
    }

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Recomputed on every call and no listeners are notified, so enablement follows the current
     * selection or editor each time the framework asks.
     */
    @Override
    public boolean isEnabled() {
        boolean isEnabled = false;
        //enable the handler when either the current selected regular workspace project is a R365 project, or
        //when the current selected editor is open to the R365 project root folder
        if (getCurrentR365Project() != null) {
            isEnabled = true;
        }
        return isEnabled;
    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {

    }

    @Override
    public void setEnabled(Object evaluationContext) {

    }

    /**
     * gets the currently selected project, if any. This method supports returning the project from within the
     * selection context or editor context (ie. open in a simple text editor).
     *
     * @return the current R365 project, or null if it cannot be discovered.
     */
    protected IR365SoftwareProject getCurrentR365Project() {
        // A selected project that does not adapt to an R365 project falls back to the active
        // editor's path.
        IR365SoftwareProject project = Adapters.adapt(getCurrentProject(), IR365SoftwareProject.class);
        if (project != null) {
            return project;
        }

        return Adapters.adapt(getProjectPathFromEditor(), IR365SoftwareProject.class);
    }

    /**
     * gets the currently selected IProject, if any. When the workspace holds a single open project,
     * that project is returned; otherwise the first project of the current selection is used.
     *
     * @return the current workspace project, or null if it cannot be discovered.
     */
    protected IProject getCurrentProject() {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
        // iterator's remove below would throw.
        List<IProject> projects = new ArrayList<>(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()));
        for (Iterator<IProject> it = projects.iterator(); it.hasNext(); ) {
            IProject project = it.next();
            // Closed or deleted projects are never candidates.
            if (!project.isOpen() || !project.exists()) {
                it.remove();
            }
        }

        // With exactly one open project it is returned whatever the selection is, so the handler
        // works without a selection.
        if (projects.isEmpty()) {
            // no project in the workbench
            return null;
        } else if (projects.size() == 1) {
            // the workbench only contains one project
            return projects.get(0);
        } else {
            ISelectionService selService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            ISelection sel = selService.getSelection();

            // If the selection is not structured, no project is taken from it and null is returned
            // below.
            if (sel instanceof IStructuredSelection) {
                projects = getSelectedProjects(sel);
            } else {
                projects = new ArrayList<>();
            }
        }

        // With several selected projects only the first is used; an empty structured selection
        // gives null.
        return projects.isEmpty() ? null : projects.get(0);
    }

    /**
     * A null selection gives an empty list. Several resources in one project count once because of
     * distinct(). The result is unmodifiable.
     */
    private List<IProject> getSelectedProjects(ISelection sel) {
        Object[] selections;
        if (sel == null) {
            selections = new Object[0];
        } else if (sel instanceof IStructuredSelection) {
            selections = ((IStructuredSelection)sel).toArray();
        } else {
            selections = new Object[] { sel };
        }
        return Stream.of(selections)
            .filter(IAdaptable.class::isInstance)
            .map(IAdaptable.class::cast)
            .map(a -> a.getAdapter(IResource.class))
            .filter(Objects::nonNull)
            .map(IResource::getProject)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
    }

    /**
     * Attempts to find the current project path from the active editor, if it corresponds to
     * a workspace editor, or an editor open outside the workspace.
     * @return the current project path, if discovered, null otherwise.
     */
    protected IPath getProjectPathFromEditor() {
        // Any missing window, page, editor or path adapter along the chain yields null instead of
        // throwing.
        return Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow())
            .map(IWorkbenchWindow::getActivePage)
            .map(IWorkbenchPage::getActiveEditor)
            .map(IEditorPart::getEditorInput)
            .map(input -> Adapters.adapt(input, IPath.class))
            .orElse(null);
    }

    /**
     * Subclasses may override to indicate if a local file prompt should be displayed for ECO
     * file content.
     *
     * @return {@code true} should local file I/O be used.
     */
    protected boolean useLocalEcoPrompt() {
        // True only when the system property is set to "true", ignoring case; read once when the
        // class loads.
        return SDM_LOCAL_FILE_IO;
    }


    /**
     * Construct and schedule a system job to display a notification to the user.
     *
     * @param message text of the notification to display to the user.
     */
    protected void showNotification(String message) {
        R365NotificationLauncherJob notificationJob = new R365NotificationLauncherJob("R365NotificationJob", message); //$NON-NLS-1$
        // System jobs are hidden from the progress views.
        notificationJob.setSystem(true); // hidden job
        notificationJob.schedule();
    }

    /**
     * Generates a formatted error message
     * @param msg1 formatted error message
     * @param msg2 formatted exception message
     * @return formatted error message
     */
    protected static String getFormattedErrorMessage(String msg1, String msg2) {
        // A null or empty detail returns msg1 as is, without the format pattern.
        if (msg2 == null || msg2.isEmpty()) {
            return msg1;
        }

        // msg1 and msg2 fill arguments {0} and {1} of the pattern.
        return MessageFormat.format(Messages.r365ErrorFormat, msg1, msg2);
    }

}

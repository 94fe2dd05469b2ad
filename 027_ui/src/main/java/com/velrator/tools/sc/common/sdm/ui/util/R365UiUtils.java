/*
 * Common UI helpers. One asks whether to save an open, unsaved editor on a project's
 * configuration.xml and saves it if the user agrees. Another returns the message of an exception's
 * innermost cause. The save prompt maps the project path plus configuration.xml to a workspace
 * file, then looks for an editor open on that file in the active workbench page.
 */
package com.velrator.tools.sc.common.sdm.ui.util;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class provides a set of utilities useful in common UI tasks.
 */
public class R365UiUtils
{
    private static final String CONFIGURATION_XML_FILENAME = "configuration.xml";

    private R365UiUtils()
    {
    }

    /**
     * Must be called on the UI thread, because Display.getCurrent() is null elsewhere and the call
     * to getActiveShell would then fail.
     */
    public static void promptSaveProjectConfigurationEditor(IPath projectPath)
    {
        IEditorPart editor = getConfigurationSettingsEditor(projectPath);
        // Nothing happens when no editor is open on the file or when it has no unsaved changes.
        if (Objects.nonNull(editor) && editor.isDirty())
        {
            boolean save = MessageDialog.open(MessageDialog.QUESTION, Display.getCurrent().getActiveShell(),
                    Messages.promptSaveTitle,
                    Messages.promptSaveMessage, SWT.NONE);
            if (save)
            {
                // The editor saves with a null progress monitor.
                Display.getDefault().syncExec(() -> editor.doSave(null));
            }
        }
    }

    /**
     * Example: an exception wrapping an IOException with the message "disk full" returns "disk
     * full". If the innermost cause has no message, null is returned even when an outer exception
     * had one.
     */
    public static String getUnwoundErrorMessage(Throwable e)
    {
        String basicError = e.getLocalizedMessage();
        Throwable throwable = e;
        while (throwable.getCause() != null)
        {
            throwable = throwable.getCause();
            basicError = throwable.getLocalizedMessage();
        }
        return basicError;
    }

    private static IEditorPart getConfigurationSettingsEditor(IPath projectPath)
    {
        URI configFileUri = projectPath.append(CONFIGURATION_XML_FILENAME).toFile().toURI();
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(configFileUri);
        // A location that maps to several workspace resources yields more than one file, and then
        // no editor lookup is done.
        if (files.length == 1 && files[0].exists())
        {
            IWorkbenchPage wbPage = getActiveWorkbenchPage();
            if (Objects.nonNull(wbPage))
            {
                return wbPage.findEditor(new FileEditorInput(files[0]));
            }
        }
        return null;
    }

    private static IWorkbenchPage getActiveWorkbenchPage()
    {
        // Yields null when there is no active window or no active page.
        return Optional.ofNullable(PlatformUI.getWorkbench()).map(IWorkbench::getActiveWorkbenchWindow)
                .map(IWorkbenchWindow::getActivePage).orElse(null);
    }
}

package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.tools.smartbrowser.Activator;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.SerializationException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;

/**
 * Static helper for importing sample projects. It has a private constructor and no instances.
 */
public class SampleProjectImporter
{
    /**
     * Serialized parameterized command format string:
     * <ol>
     * <li>Command ID</li>
     * <li>TargetProject argument value</li>
     * <li>ChangeInvalidVersionOnly argument value</li>
     * <li>AllConfigs argument value</li>
     * <li>ShowFailure argument value</li>
     * </ol>
     */
    private static final String SERIALIZED_PARAMETERIZED_COMMAND_FORMAT = "%s(targetProject=%s,changeInvalidVersionOnly=%s,allConfigs=%s,showFailure=%s)";

    /**
     * Toolchain version migration command ID
     */
    private static final String CHANGE_TOOLCHAIN_VERSION_COMMAND_ID = "com.velrator.cdt.core.ui.commands.toolchainVersionMigrationCommand";

    /**
     * Private constructor
     */
    private SampleProjectImporter()
    {

    }

    /**
     * Import the project in the given location using the external project import wizard
     * 
     * @param parentShell
     *            the parent shell
     * @param projectPath
     *            the project path
     * @return status the status
     */
    public static IStatus importProject(Shell parentShell, String projectPath)
    {
        // Use standard import wizard
        ExternalProjectImportWizard wizard = new ExternalProjectImportWizard(projectPath);
        wizard.setWindowTitle(SampleProjectImportMessages.ExternalProjectImportWizard_Title);
        WizardDialog wizardDialog = new WizardDialog(parentShell, wizard);

        // The snapshot must be taken before the dialog opens, so that new projects can be found by
        // difference afterwards.
        List<IProject> preImportProjects = List.of(ResourcesPlugin.getWorkspace().getRoot().getProjects());

        if (wizardDialog.open() == WizardDialog.OK)
        {
            List<IProject> postImportProjects = List.of(ResourcesPlugin.getWorkspace().getRoot().getProjects());

            // Projects that did not exist before the import
            List<IProject> importedProjects = postImportProjects.stream()
                    .filter(project -> !preImportProjects.contains(project))
                    .collect(Collectors.toList());

            // The migration check runs only when exactly one new project appeared. If none or
            // several appeared, it is skipped.
            if (importedProjects.size() == 1)
            {
                invokeToolchainVersionChecking(importedProjects.get(0));
            }

            // OK is returned whenever the dialog ends with OK, even if no new project was found.
            return Status.OK_STATUS;
        }

        return Status.CANCEL_STATUS;
    }

    /**
     * Invoke toolchain version checking for the imported project
     * 
     * @param project
     *            the imported project
     */
    private static void invokeToolchainVersionChecking(IProject project)
    {
        ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        // If either workbench service is unavailable, the migration check is skipped without
        // notice.
        if (commandService != null && handlerService != null)
        {
            // For a project named "demo", this yields
            // "...toolchainVersionMigrationCommand(targetProject=demo,changeInvalidVersionOnly=true,allConfigs=false,showFailure=false)".
            String command = String.format(SERIALIZED_PARAMETERIZED_COMMAND_FORMAT,
                    CHANGE_TOOLCHAIN_VERSION_COMMAND_ID, project.getName(), Boolean.valueOf(true),
                    Boolean.valueOf(false), Boolean.valueOf(false));
            try
            {
                ParameterizedCommand c = commandService.deserialize(command);
                // The command is executed without a triggering event.
                handlerService.executeCommand(c, null);
            }
            catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException
                    | SerializationException e)
            {
                // A failure is only logged. The import itself still counts as successful.
                Activator.logException("Error executing toolchain version migration command", e); // $NON-NLS-1$
            }
        }
    }
}

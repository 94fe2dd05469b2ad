/*
 * Switches MISRA-C rule checking on or off for the projects of the selected resources by storing a
 * project setting. selectionChanged enables the action only for one accessible resource on a
 * supported toolchain and shows the stored setting as the check mark. run writes the action's
 * checked state back and clears violations when checking is turned off.
 */
package com.velrator.tools.misrac.ui.actions;

import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.controllers.SettingOptionBuilder;
import com.velrator.tools.misrac.properties.MisraCReporter;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Toggle MISRA-C check.
 */
public class ToggleMisraCRuleCheck implements IObjectActionDelegate
{
    /**
     * The stored setting counts as on only when it equals this text, ignoring case.
     */
    private static final String TRUE = "true";
    private IStructuredSelection mStructuredSelection;

    /**
     * Constructor.
     */
    public ToggleMisraCRuleCheck()
    {
        // Nothing to initialize.
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Not used.
    }

    @Override
    public void run(IAction action)
    {
        List<IResource> resourceList = mStructuredSelection.toList();

        // Each resource writes its own project's setting, so several resources in one project
        // write the same value again.
        for (IResource resource : resourceList) {
            IProject project = resource.getProject();

            if (project.isAccessible()) {
                SettingOptionBuilder settingOption = new SettingOptionBuilder();
                boolean isActionChecked = action.isChecked();
                //Set value for misra check.
                settingOption.isMisraCRuleCheck(isActionChecked);
                // This key must match the one read in selectionChanged, or the check mark will not
                // reflect the stored value.
                VelratorMisraUtilities.setNodeValue(project, "isMisracRuleCheck", settingOption.getIsMisraCRuleCheck());

                if (!isActionChecked) {
                    //Clear violation list if misra check is set to off.
                    MisraCReporter.getInstance().clearViolationList(resource);
                }
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            mStructuredSelection = (IStructuredSelection) selection;
        }

        List<IResource> resourceList = mStructuredSelection.toList();

        if (resourceList != null && resourceList.size() == 1) {
            final IResource resource = resourceList.get(0);
            IProject project = resource.getProject();

            if (VelratorMisraUtilities.getInstance().isSupportedToolchain(resource)
                    && project.isAccessible()) {
                //Enable menu if toolchain is as expected.
                action.setEnabled(true);

                // A missing value counts as unchecked; if reading fails, the error is logged and
                // the action stays enabled with its previous check mark.
                try {
                    String isMisraCRuleCheck = VelratorMisraUtilities.getNodeValue(project, "isMisracRuleCheck");
                    boolean isSetCheck = (isMisraCRuleCheck != null) && TRUE.equalsIgnoreCase(isMisraCRuleCheck);
                    action.setChecked(isSetCheck);
                } catch (Exception e) {
                    Activator.logError(e.getMessage(), e);
                }

            } else {
                // An unsupported toolchain or a closed project disables and unchecks the action.
                action.setEnabled(false);
                action.setChecked(false);
            }
        } else {
            // Empty or multi-item selections also disable and uncheck the action.
            action.setEnabled(false);
            action.setChecked(false);
        }
    }
}

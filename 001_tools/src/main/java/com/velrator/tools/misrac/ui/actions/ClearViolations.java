/*
 * Removes MISRA-C markers from the resources selected in a workbench view. selectionChanged keeps
 * the latest structured selection and sets whether the action is enabled, and run later reads that
 * stored selection.
 */
package com.velrator.tools.misrac.ui.actions;

import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.properties.MisraCReporter;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Clear violations for resource action class
 */
public class ClearViolations implements IObjectActionDelegate
{
    private IStructuredSelection mSelection;

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // No use in this case.
    }

    @Override
    public void run(IAction action)
    {
        // Every element of the selection is treated as an IResource.
        final List<IResource> resourcesToClear = mSelection.toList();

        try {
            // All deletions run inside one workspace operation; AVOID_UPDATE lets the workspace
            // defer resource-change notifications, and a CoreException is logged rather than
            // rethrown.
            ResourcesPlugin.getWorkspace().run(monitor -> {
                for (IResource res : resourcesToClear) {
                    // Closed or missing resources are skipped.
                    if(res.isAccessible())
                        MisraCReporter.getInstance().deleteMarkers(res, true);
                }
            }, null, IWorkspace.AVOID_UPDATE, null);

        } catch (CoreException e) {
            Activator.logError(e.getMessage(), e);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        boolean enable = false;

        if (selection instanceof IStructuredSelection) {
            mSelection = (IStructuredSelection) selection;
        }

        List<IResource> resourceList = mSelection.toList();

        // A single resource enables the action only for a supported toolchain, while an empty or
        // multi-item selection leaves it enabled.
        if (resourceList != null && resourceList.size() == 1) {
            final IResource resource = resourceList.get(0);

            enable = VelratorMisraUtilities.getInstance().isSupportedToolchain(resource);
            if (enable) {
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
            }
        } else {
            action.setEnabled(true);
        }
    }
}

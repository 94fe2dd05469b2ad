// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.newui.ManageConfigSelector and its "Manage
// Configurations" dialog, reduced to choosing the active configuration of a C project.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ManageConfigSelector {
	/** The manager for one C project, else null. */
	public static IConfigManager getManager(IProject[] projects) {
		// Unlike CDT, whose default manager accepts any single project, this stub also gives null
		// when the project has no C project description.
		if (projects == null || projects.length != 1 || CoreModel.getDefault().getProjectDescription(projects[0], false) == null) {
			return null;
		}
		return (obs, doOk) -> {
			ICProjectDescription des = CoreModel.getDefault().getProjectDescription(obs[0], true);
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getCurrent().getActiveShell(), new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((ICConfigurationDescription) element).getName();
				}
			});
			dialog.setTitle("Manage Configurations");
			dialog.setMessage("Active configuration of " + obs[0].getName() + ":");
			dialog.setElements(des.getConfigurations());
			dialog.setInitialSelections(des.getActiveConfiguration());
			if (dialog.open() != Window.OK || dialog.getFirstResult() == null) {
				return false;
			}
			des.setActiveConfiguration((ICConfigurationDescription) dialog.getFirstResult());
			try {
				if (doOk) {
					CoreModel.getDefault().setProjectDescription(obs[0], des);
				}
				return true;
			} catch (CoreException e) {
				return false;
			}
		};
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.newui.IConfigManager: manages the build configurations
// of projects.
package org.eclipse.cdt.ui.newui;

import org.eclipse.core.resources.IProject;

public interface IConfigManager {
	/** Lets the user manage the configurations; with doOk the change is applied. */
	boolean manage(IProject[] projects, boolean doOk);
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager: reads,
// applies and announces the project descriptions.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescriptionManager {
	ICProjectDescription getProjectDescription(IProject project, boolean write);

	void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException;

	void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes);

	void removeCProjectDescriptionListener(ICProjectDescriptionListener listener);
}

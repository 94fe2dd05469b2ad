// Stand-in for Eclipse CDT's org.eclipse.cdt.core.CCorePlugin: the project description entry points.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CCorePlugin {
	/**
	 * Never null here, unlike CDT, whose getDefault is null before the plug-in starts.
	 */
	private static final CCorePlugin INSTANCE = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return CoreModel.getDefault().getProjectDescription(project);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return CoreModel.getDefault().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		CoreModel.getDefault().setProjectDescription(project, des);
	}
}

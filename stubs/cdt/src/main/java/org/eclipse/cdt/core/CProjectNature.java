// Stand-in for Eclipse CDT's org.eclipse.cdt.core.CProjectNature: the C and C++ project natures
// (org.eclipse.cdt.core.cnature / ccnature, declared in plugin.xml).
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class CProjectNature implements IProjectNature {
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";
	public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature";
	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}

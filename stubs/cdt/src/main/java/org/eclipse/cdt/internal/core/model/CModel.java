// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.CModel: the C projects of the workspace.
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;

public class CModel implements ICModel {
	private final IWorkspaceRoot root;

	public CModel(IWorkspaceRoot root) {
		this.root = root;
	}

	@Override
	public ICProject getCProject(String name) {
		IProject project = root.getProject(name);
		return CProjectDescriptionManager.isCProject(project) ? new CProject(project) : null;
	}
}

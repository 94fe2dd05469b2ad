// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.CProject: a C project with its source
// folders (from the source entries of its configurations) and its executables.
package org.eclipse.cdt.internal.core.model;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

public class CProject extends CElement implements ICProject {
	public CProject(IProject project) {
		super(project);
	}

	@Override
	public IProject getProject() {
		return (IProject) resource;
	}

	@Override
	public IBinaryContainer getBinaryContainer() {
		return new BinaryContainer(getProject());
	}

	@Override
	public ISourceRoot[] getSourceRoots() {
		ICProjectDescription d = CoreModel.getDefault().getProjectDescription(getProject(), false);
		return roots(d == null || d.getActiveConfiguration() == null ? new ICConfigurationDescription[0]
				: new ICConfigurationDescription[] { d.getActiveConfiguration() });
	}

	@Override
	public ISourceRoot[] getAllSourceRoots() {
		ICProjectDescription d = CoreModel.getDefault().getProjectDescription(getProject(), false);
		return roots(d == null ? new ICConfigurationDescription[0] : d.getConfigurations());
	}

	private ISourceRoot[] roots(ICConfigurationDescription[] configurations) {
		Set<ISourceRoot> roots = new LinkedHashSet<>();
		for (ICConfigurationDescription c : configurations) {
			for (ICSourceEntry e : c.getSourceEntries()) {
				if (getProject().getWorkspace().getRoot().findMember(e.getFullPath()) instanceof IContainer folder) {
					roots.add(new CContainer(folder));
				}
			}
		}
		return roots.toArray(new ISourceRoot[0]);
	}
}

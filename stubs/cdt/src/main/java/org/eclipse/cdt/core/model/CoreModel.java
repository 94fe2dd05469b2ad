// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.CoreModel: the C model of the workspace (the
// open projects with a C or C++ nature) and the project descriptions.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CModel;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public static ICModel create(IWorkspaceRoot root) {
		// Builds a new CModel on every call, even for a null root; CDT returns its one shared
		// model, or null for a null root.
		return new CModel(root);
	}

	public static boolean hasCNature(IProject project) {
		try {
			return project.hasNature(CProjectNature.C_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	public ICModel getCModel() {
		return create(ResourcesPlugin.getWorkspace().getRoot());
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	/** A writable copy of the project's description, null for a project that is no C project. */
	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescription(project, true);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return getProjectDescriptionManager().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		getProjectDescriptionManager().setProjectDescription(project, des);
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		getProjectDescriptionManager().addCProjectDescriptionListener(listener, eventTypes);
	}

	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		getProjectDescriptionManager().removeCProjectDescriptionListener(listener);
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public final class CProjectDescriptionEvent {
	public static final int ABOUT_TO_APPLY = 1;
	public static final int APPLIED = 1 << 1;
	public static final int LOADED = 1 << 2;

	private final int type;
	private final IProject project;
	private final ICProjectDescription oldDescription;
	private final ICProjectDescription newDescription;

	public CProjectDescriptionEvent(int type, IProject project, ICProjectDescription oldDescription,
			ICProjectDescription newDescription) {
		this.type = type;
		this.project = project;
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
	}

	public int getEventType() {
		return type;
	}

	public IProject getProject() {
		return project;
	}

	public ICProjectDescription getOldCProjectDescription() {
		return oldDescription;
	}

	public ICProjectDescription getNewCProjectDescription() {
		return newDescription;
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICProject.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {
	IProject getProject();

	IBinaryContainer getBinaryContainer() throws CModelException;

	/** The source folders of the active configuration. */
	ISourceRoot[] getSourceRoots() throws CModelException;

	/** The source folders of all configurations. */
	ISourceRoot[] getAllSourceRoots() throws CModelException;
}

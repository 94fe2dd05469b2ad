// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICModel: the C projects of the workspace.
package org.eclipse.cdt.core.model;

public interface ICModel {
	/** The C project of the name, null when the workspace holds no open C project of that name. */
	ICProject getCProject(String name);
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.IBinaryContainer: the executables of a C project.
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement {
	IBinary[] getBinaries() throws CModelException;
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICContainer: a folder of the C model.
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement {
	ICElement[] getChildren() throws CModelException;

	ICContainer[] getCContainers() throws CModelException;
}

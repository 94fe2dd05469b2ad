// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ICElement: an element of the C model, here
// always a workspace resource.
package org.eclipse.cdt.core.model;

import java.net.URI;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface ICElement extends IAdaptable {
	String getElementName();

	IResource getResource();

	IPath getPath();

	URI getLocationURI();

	ICProject getCProject();
}

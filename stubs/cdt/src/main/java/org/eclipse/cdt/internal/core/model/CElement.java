// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.CElement: a C model element that is a
// workspace resource.
package org.eclipse.cdt.internal.core.model;

import java.net.URI;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class CElement implements ICElement {
	protected final IResource resource;

	public CElement(IResource resource) {
		this.resource = resource;
	}

	@Override
	public String getElementName() {
		return resource.getName();
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public IPath getPath() {
		return resource.getFullPath();
	}

	@Override
	public URI getLocationURI() {
		return resource.getLocationURI();
	}

	@Override
	public ICProject getCProject() {
		return new CProject(resource.getProject());
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only this element and its resource are tried, so other types give null, unlike CDT's
		// CElement, a PlatformObject, which also asks the platform's adapter manager.
		return adapter.isInstance(this) ? adapter.cast(this) : adapter.isInstance(resource) ? adapter.cast(resource) : null;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((CElement) o).resource.equals(resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return getElementName();
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.CContainer (and SourceRoot): a folder
// of a C project with its files and subfolders.
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CContainer extends CElement implements ISourceRoot {
	public CContainer(IContainer container) {
		super(container);
	}

	@Override
	public ICElement[] getChildren() throws CModelException {
		List<ICElement> list = new ArrayList<>();
		for (IResource r : members()) {
			// Every member becomes a child here, with plain files as bare CElement; CDT gives only
			// C elements such as translation units and binaries as children and lists other files
			// as non-C resources.
			list.add(r instanceof IContainer c ? new CContainer(c) : new CElement(r));
		}
		return list.toArray(new ICElement[0]);
	}

	@Override
	public ICContainer[] getCContainers() throws CModelException {
		List<ICContainer> list = new ArrayList<>();
		for (IResource r : members()) {
			if (r instanceof IContainer c) {
				list.add(new CContainer(c));
			}
		}
		return list.toArray(new ICContainer[0]);
	}

	private IResource[] members() throws CModelException {
		try {
			return ((IContainer) resource).members();
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
	}
}

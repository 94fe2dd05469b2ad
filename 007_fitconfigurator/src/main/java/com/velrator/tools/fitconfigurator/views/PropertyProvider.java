/*
 * Feeds a tree viewer from NodeModel parent and child links. getElements returns the input's
 * children, so the root node itself is never shown. Anything that is not a NodeModel has no
 * children and no parent.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.fitconfigurator.database.NodeModel;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the pin setting grid: the input is a module's root NodeModel, its children the
 * peripherals, then channels and pins.
 */
public class PropertyProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof NodeModel) {
			return ((NodeModel) parentElement).child.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof NodeModel ? ((NodeModel) element).parent : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof NodeModel && !((NodeModel) element).child.isEmpty();
	}
}

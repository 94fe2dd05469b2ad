/*
 * Gives a JFace tree viewer a flat list that is built on the first getElements call for its own
 * allocator and then cached. Any other input yields an empty array. The cache is never rebuilt, so
 * pins added to the allocator's map later do not appear.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the pin number list: the input is the pin allocator, the elements are one
 * {@link PinNumberModelPresenter} per pin in the order of the allocator's pin map. The list is
 * flat. The presenters read the allocator's current state, so they are made once and kept across
 * refreshes, which keeps the viewer's selection.
 */
public class PinNumberContentProvider implements ITreeContentProvider {

	private final PinAllocator allocator;

	/**
	 * Null until the first matching getElements call, then the same array is returned every time.
	 */
	private Object[] elements;

	public PinNumberContentProvider(PinAllocator allocator) {
		this.allocator = allocator;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// This is an identity check, so only the exact allocator given to the constructor counts
		// as this provider's input.
		if (inputElement != allocator) {
			return new Object[0];
		}
		if (elements == null) {
			// The order follows the pin map's value iteration order.
			elements = allocator.getModelInfo().getPinInfoMap().values().stream()
					.map(info -> new PinNumberModelPresenter(allocator, info)).toArray();
		}
		return elements;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// No element has children, which keeps the tree one level deep.
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}

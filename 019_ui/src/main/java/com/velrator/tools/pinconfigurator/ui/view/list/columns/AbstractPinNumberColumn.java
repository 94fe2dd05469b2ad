package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Abstract class for "PinNumber" view column <br>
 * <br>
 *
 */
public abstract class AbstractPinNumberColumn extends ColumnLabelProvider {

	/** Parent Tree viewer */
	protected TreeViewer treeViewer;
	/** Tree viewer column */
	protected TreeViewerColumn column;
	/** Editing support */
	protected EditingSupport editingSupport;

	/**
	 * Constructor
	 *
	 * @param treeViewer
	 *            Parent Tree viewer
	 * @param colSize
	 *            Column size
	 */
	public AbstractPinNumberColumn(TreeViewer treeViewer, int colSize) {
		// A null viewer leaves column null, so initialize() skips all widget wiring and the object
		// works only as a label provider.
		this.treeViewer = treeViewer;
		if (treeViewer != null) {
			// Creating the TreeViewerColumn appends it to the tree at once, so column order
			// follows construction order.
			column = new TreeViewerColumn(treeViewer, SWT.NONE);
			column.getColumn().setWidth(colSize);
			column.getColumn().setResizable(true);
			column.getColumn().setMoveable(true);
		}
	}

	/**
	 * Initialize tree viewer column
	 */
	public void initialize() {
		// Generate editor
		this.editingSupport = getEditingSupport();
		// Subclasses call this at the end of their own constructor, after their fields are set,
		// because getHeader() and getEditingSupport() are invoked here.
		if (column != null) {
			column.setLabelProvider(this);
			column.getColumn().setText(getHeader());
			// A null editing support leaves the column read-only.
			column.setEditingSupport(editingSupport);
		}
	}

	/**
	 * Get text label on tree item
	 *
	 * @param element
	 *            The tree item of PinNumberModelPresenter
	 * @return String text label
	 */
	@Override
	public String getText(Object element) {
		// Every element in this tree must be a PinNumberModelPresenter; any other type throws
		// ClassCastException here.
		return getText((PinNumberModelPresenter) element);
	}

	/**
	 * Get header title
	 *
	 * @return String header
	 */
	public abstract String getHeader();

	/**
	 * Get editing support, null default
	 *
	 * @return EditingSupport default
	 */
	protected EditingSupport getEditingSupport() {
		// Read-only by default; subclasses override to make cells editable.
		return null;
	}

	/**
	 * Get text label on tree item
	 *
	 * @param model
	 *            The tree item of PinNumberModelPresenter
	 * @return String text label
	 */
	protected abstract String getText(PinNumberModelPresenter model);

	/**
	 * Get column image, null default
	 *
	 * @param model
	 *            The tree item of PinNumberModelPresenter
	 * @return Image null default
	 */
	protected Image getImage(PinNumberModelPresenter model) {
		return null;
	}

	/**
	 * Get column image, model get from element argument
	 *
	 * @param element
	 *            The tree item of PinNumberModelPresenter
	 * @return Image null default
	 */
	@Override
	public Image getImage(Object element) {
		// Delegates to the typed overload, so subclasses can override either one.
		return getImage((PinNumberModelPresenter) element);
	}

	/**
	 * Override column foreground color
	 */
	@Override
	public Color getForeground(Object element) {
		// Text color comes from the pin model for every column, whatever the cell content.
		return ((PinNumberModelPresenter) element).getColor();
	}
}

/*
 * A `ViewerComparator` that registers itself on a tree viewer and sorts by whichever column header
 * the user clicks. Repeated clicks on one header cycle through ascending, descending and unsorted.
 * Two entries are ordered by comparing their label text in that column through `PinComparator`.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.util.PinComparator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeColumnSorter extends ViewerComparator {

	// 1 = ascending, -1 = descending, 0 = unsorted
	private int direction = 0;
	/**
	 * The column clicked last and its position in the tree; `compare` uses the position to pick
	 * the label provider.
	 */
	private TreeColumn column = null;
	private int columnIndex = 0;

	private final TreeViewer viewer;

	public TreeColumnSorter(TreeViewer viewer) {
		super();
		this.viewer = viewer;

		// Precondition: the viewer must have no comparator yet. Click listeners are added only to
		// columns that already exist, so columns must be created before this constructor runs.
		Assert.isTrue(this.viewer.getComparator() == null);

		// register as the viewer's comparator
		this.viewer.setComparator(this);

		final TreeColumn[] columns = viewer.getTree().getColumns();
		for (TreeColumn tableColumn : columns) {
			tableColumn.addSelectionListener(selectionHandler);
		}
	}

	// handles the click on the table column
	private final SelectionListener selectionHandler = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			TreeColumn selectedColumn = (TreeColumn) e.widget;
			setColumn(selectedColumn);
		}
	};

	/**
	 * Cycle example: first click on A sets ascending (1), second sets descending (−1), third sets
	 * unsorted (0), fourth sets ascending again. Clicking B at any point switches to B, ascending.
	 */
	public void setColumn(TreeColumn column) {
		if (this.column == column) {
			// toggle the direction
			switch (direction) {
			case -1:
				direction = 0;
				break;
			case 1:
				direction = -1;
				break;
			default:
				direction = 1;
			}
		} else {
			// sort the new column by ascending
			this.column = column;
			direction = 1;
		}

		final Tree tree = viewer.getTree();
		switch (direction) {
		case -1:
			tree.setSortColumn(column);
			tree.setSortDirection(SWT.DOWN);
			break;

		case 1:
			tree.setSortColumn(column);
			tree.setSortDirection(SWT.UP);
			break;

		default:
			tree.setSortColumn(null);
			tree.setSortDirection(SWT.NONE);
			break;
		}

		// The index is found by identity on every call. If the column is not in the tree, the
		// previous index is kept.
		TreeColumn[] treeColumns = tree.getColumns();
		for (int i = 0; i < treeColumns.length; i++) {
			TreeColumn theColumn = treeColumns[i];
			if (theColumn == this.column) {
				this.columnIndex = i;
			}
		}

		// Clear comparator, so that setComparator causes a re-sort
		viewer.setComparator(null);
		viewer.setComparator(this);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		ILabelProvider labelProvider = (ILabelProvider) this.viewer.getLabelProvider(this.columnIndex);
		String columnHeader = this.viewer.getTree().getColumn(this.columnIndex).getText();
		String t1 = labelProvider.getText(e1);
		String t2 = labelProvider.getText(e2);

		// With direction 0 every pair compares equal, so no reordering is imposed. With −1 the
		// result is negated to reverse the order.
		return direction * PinComparator.columnCompare(columnHeader, t1, t2, direction);
	}
}

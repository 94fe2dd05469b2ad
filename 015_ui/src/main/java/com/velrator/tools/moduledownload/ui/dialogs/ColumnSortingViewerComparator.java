package com.velrator.tools.moduledownload.ui.dialogs;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ColumnSortingViewerComparator extends ViewerComparator {
	private static final int DIRECTION_ASCENDING = 1;
	
	/** content column index being sorted */
	private int fSortColumn = 0;

	/** Current sort direction */
	private int fSortDirection = DIRECTION_ASCENDING;

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Multiplying by -1 reverses the base comparison, giving descending order.
		return getSortDirection() * super.compare(viewer, e1, e2);
	}

	/**
	 * Associate content columns
	 *
	 * @param sortColumn content column index being sorted
	 */
	public void setSortColumn(int sortColumn) {
		// Picking the current column again flips the direction; picking another column always
		// restarts ascending.
		if (fSortColumn == sortColumn) {
			fSortDirection = -fSortDirection;
		} else {
			fSortColumn = sortColumn;
			fSortDirection = DIRECTION_ASCENDING;
		}
	}

	/**
	 * Returns sort column index
	 *
	 * @return sort column index
	 */
	public int getSortColumn() {
		return fSortColumn;
	}

	/**
	 * Returns sort direction
	 *
	 * @return sort direction
	 */
	public int getSortDirection() {
		return fSortDirection;
	}
}

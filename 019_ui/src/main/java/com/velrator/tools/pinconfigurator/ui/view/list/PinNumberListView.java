/*
 * A pin list tree with six fixed columns, in this order: number, name, function, direction,
 * remarks and comments. `createColumns` builds each column against the inherited `treeViewer` and
 * returns their headers in the same order, so header index and column index match. Construction is
 * delegated entirely to the base class.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.CommentsColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.DirectionColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PinNameColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.RemarksColumn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PinNumberListView extends AbstractPinNumberView {

	/**
	 * The constructor.
	 */
	public PinNumberListView(PinAllocator allocator, Composite parent, int style) {
		super(allocator, parent, style);
	}

	@Override
	protected String[] createColumns() {
		// The order of the `add` calls sets both the column order and the header order; reordering
		// must change both together.
		List<String> headers = new ArrayList<String>();
		headers.add(new PinNumberColumn(this.treeViewer).getHeader());
		headers.add(new PinNameColumn(this.treeViewer).getHeader());
		headers.add(new FunctionColumn(this.treeViewer).getHeader());
		headers.add(new DirectionColumn(this.treeViewer).getHeader());
		headers.add(new RemarksColumn(this.treeViewer).getHeader());
		headers.add(new CommentsColumn(this.treeViewer).getHeader());
		return headers.toArray(new String[headers.size()]);
	}

}

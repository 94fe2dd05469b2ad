/*
 * Shows each pin's comment in a 140-wide editable column. The text comes from the allocator's
 * PinSetting for the row's pin number, not from the presenter. The base constructor creates the
 * tree column before initialize() calls getEditingSupport(). Because of that order, the new column
 * is already in the tree when its index is looked up.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.editingsupport.CommentEditingSupport;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Comments column class <br>
 * <br>
 *
 */
public class CommentsColumn extends AbstractPinNumberColumn {

	public CommentsColumn(TreeViewer treeViewer) {
		super(treeViewer, 140);
		this.initialize();
	}

	@Override
	protected EditingSupport getEditingSupport() {
		// Stays -1 if the column is not among the tree's columns. For example, if this column is
		// at index 2 of getColumns(), the loop stops there and the editor gets 2.
		int editIndex = -1;
		TreeColumn[] columns = treeViewer.getTree().getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column.getColumn())) {
				editIndex = i;
				break;
			}
		}
		return (new CommentEditingSupport(treeViewer, this, editIndex));
	}

	@Override
	public String getHeader() {
		return Messages.Pins_Comments;
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		// Get comment information
		PinSetting pinSetting = model.getAllocator().getPinSetting(model.getPinNumber());
		return pinSetting.getComments();
	}
}

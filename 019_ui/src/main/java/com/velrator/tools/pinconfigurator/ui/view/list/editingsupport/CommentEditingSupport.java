package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.CommentsColumn;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * The editing support for comment
 *
 */
public class CommentEditingSupport extends EditingSupport {
	/** The editor */
	private CellEditor editor;

	private CommentsColumn column;

	/**
	 * The constructor
	 *
	 * @param viewer
	 */
	public CommentEditingSupport(TreeViewer viewer, CommentsColumn column, int commentColumnIndex) {
		super(viewer);
		this.column = column;
		// One editor instance is shared by every row.
		editor = new CommentsTextCellEditor(viewer, commentColumnIndex);
	}

	/**
	 * Returns the cell editor
	 *
	 * @param element
	 * @return editor
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	/**
	 * Verify edit capability
	 *
	 * @param element
	 * @return always true
	 */
	@Override
	protected boolean canEdit(Object element) {
    	// Every row's comment is editable, whatever the pin's lock state.
    	return true;
	}

	/**
	 * Get the value of editor
	 *
	 * @param element
	 * @return comment
	 */
	@Override
	protected Object getValue(Object element) {
		return this.column.getText(element);
	}

	/**
	 * Set the value of editor
	 *
	 * @param element
	 * @param value
	 */
	@Override
	protected void setValue(Object element, Object value) {
		// The element must be a PinNumberModelPresenter; any other type throws ClassCastException.
		PinAllocator allocator = ((PinNumberModelPresenter)element).getAllocator();
		String pinNum = ((PinNumberModelPresenter)element).getPinNumber();
		PinSetting pinset = allocator.getPinSetting(pinNum);
		// A pin with no setting keeps no comment, but its row is still refreshed below.
		if(pinset != null) {
			// Only a real change marks the project dirty; re-committing the same text does not.
			if(!pinset.getComments().equals(value)) {
				pinset.setComments((String)value);
				PinConfigurator.getInstance(allocator).notifyDirty();
			}
		}
		getViewer().update(element, null);
	}

}

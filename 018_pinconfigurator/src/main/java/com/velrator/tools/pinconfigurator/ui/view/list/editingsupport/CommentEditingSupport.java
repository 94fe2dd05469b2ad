/*
 * Lets the comments column of a pin tree be edited in place, with one shared cell editor for every
 * row. getValue starts the edit from the column's displayed text, and setValue writes the result
 * into the pin's setting and marks the configurator dirty only when the text really changed.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.CommentsColumn;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

public class CommentEditingSupport extends EditingSupport {
    private CellEditor editor;
    private CommentsColumn column;

    /**
     * Instantiates a new comment editing support.
     *
     * @param viewer the viewer
     * @param column the column
     * @param commentColumnIndex the comment column index
     */
    public CommentEditingSupport(TreeViewer viewer, CommentsColumn column, int commentColumnIndex) {
        super(viewer);
        // Store the corresponding CommentsColumn instance
        this.column = column;
        // The editor is built once here and handed out for every row by getCellEditor.
        editor = new CommentsTextCellEditor(viewer, commentColumnIndex);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // The editor opens with exactly what the cell already shows.
        return column.getText(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        PinAllocator allocator = ((PinNumberModel) element).getAllocator();
        String pinNum = ((PinNumberModel) element).getPinNumber();
        PinSetting pinset = allocator.getPinSetting (pinNum);

        // Skips pins with no setting and unchanged text, so closing the editor without edits does
        // not mark the configuration dirty.
        if ( pinset != null && !pinset.getComments().equals(value) ) {
            pinset.setComments((String)value);
            PinConfigurator.getInstance(allocator).notifyDirty();
        }

        // Runs even when nothing was stored, so the row is redrawn after every edit.
        getViewer().update(element, null); // Update viewer content
    }
}

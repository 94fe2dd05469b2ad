/*
 * Shows each pin's comment text, read from its pin setting, in a 140-pixel column, and makes the
 * cell editable through a comment editor that is told which tree column index it edits.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.editingsupport.CommentEditingSupport;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

public class CommentsColumn extends AbstractPinNumberColumn{
	
	public CommentsColumn(TreeViewer viewer) {
		super(viewer, 140);
		initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_Comments;
	}

	@Override
	public String getText(PinNumberModel element) {
		PinSetting pinset = element.getAllocator().getPinSetting(element.getPinNumber());
		return pinset.getComments();
	}
	
	/**
	 * Runs from initialize(), after the base constructor has already added this column to the
	 * tree, so the search finds it among the tree's columns; columnIndex stays -1 if no column
	 * matches.
	 */
	protected EditingSupport getEditingSupport() {
	    int columnIndex = -1;
	    TreeColumn[] columns = treeViewer.getTree().getColumns();
	    for(int i = 0; i < columns.length; i++) {
	        if(columns[i].equals(column.getColumn())) {
	            columnIndex = i;
	            break;
	        }
	    }
	    
	    return new CommentEditingSupport(treeViewer, this, columnIndex);	
	}
}

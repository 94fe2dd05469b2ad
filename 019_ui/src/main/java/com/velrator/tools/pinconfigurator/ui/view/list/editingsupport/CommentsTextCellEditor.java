package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Text editor for the comments column. Enter commits the current cell and opens the comment editor
 * on the next top-level row.
 */
public class CommentsTextCellEditor extends TextCellEditor {

	/**View object*/
	private TreeViewer treeViewer;

	/**Comments column index*/
	private int commentColumnIndex;

	public CommentsTextCellEditor(TreeViewer treeViewer, int commentColumnIndex) {
		super(treeViewer.getTree());
		this.treeViewer = treeViewer;
		this.commentColumnIndex = commentColumnIndex;
	}

	/**
	 * On an Enter key press, close current editor and open the editor of the next item.
	 */
	@Override
	protected void handleDefaultSelection(SelectionEvent event) {

		//Apply the editor value
		fireApplyEditorValue();
		// The value is applied before deactivating, and the editor is closed before editElement
		// opens it again on the next row.
		deactivate();

		//Get the current selected treeItems
		TreeItem[] currentselectItems = treeViewer.getTree().getSelection();

		//Get the selected tree item
		TreeItem currentSelectItem = currentselectItems[0];

		//Iterate all treeItems
		for(int index = 0; index < treeViewer.getTree().getItemCount()-1; index++){

			//Current tree item
			TreeItem treeItem = treeViewer.getTree().getItem(index);

			//Search for selected treeItem
			if(treeItem.equals(currentSelectItem)){

				//Next item
				TreeItem nextTreeItem = treeViewer.getTree().getItem(index+1);

				//Select next item
				treeViewer.setSelection(new StructuredSelection(nextTreeItem.getData()));
				IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

				//Active editor
				treeViewer.editElement(selection.getFirstElement(), commentColumnIndex);
				// Stop at the first match. The loop bound stops one short of the last row, so
				// Enter on the last row only commits.
				break;
			}
		}
	}
}

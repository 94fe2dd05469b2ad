/*
 * Supplies cell text and native tooltips for a viewer of ModuleItemModel rows. The tooltip is the
 * item's description, and each column index maps to one item property. Elements of any other type
 * get empty text.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class ModuleDownloadLabelProvider extends CellLabelProvider {

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof ModuleItemModel) {
			return ((ModuleItemModel)element).getDescription();
		}

		return null;
	}

	@Override
	public boolean useNativeToolTip(Object object) {
		return true;
	}

	@Override
	public void update(ViewerCell cell) {
		if (cell.getElement() instanceof ModuleItemModel) {
			cell.setText(getText((ModuleItemModel)cell.getElement(), cell.getColumnIndex()));
		} else {
			cell.setText("");
		}
	}

	public String getText(ModuleItemModel element, int columnIndex) {
		String text;

		switch (columnIndex) {
			case 1:
				text = element.getTitle();
				break;
			case 2:
				text = element.getDocumentNo();
				break;
			case 3:
				text = element.getRev();
				break;
			case 4:
				// Drops everything from the first "T" on and turns slashes into dashes, so
				// "yyyy/mm/ddThh:mm" becomes "yyyy-mm-dd".
				text = element.getIssueDate().replaceAll("T.*$","").replaceAll("/", "-");
				break;
			// Column 0 and any index above 4 get empty text.
			default:
				text = "";
		}
		return text;
	}
}

package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Filter for the pin list view, using java Regular expressions.
 *
 */
public class PinListFilter extends PatternFilter {

	private Combo columnSelector;

	/**
	 * setParentTree must be called before filtering, or isElementVisible fails on a null selector.
	 */
	PinListFilter() {
	}

	public void setParentTree(Combo searchString) {
		this.columnSelector = searchString;
	}

	/**
	 * The selected combo text is used as a regular expression matched against each whole column
	 * header; "All" becomes ".*" and checks every column. A row stays visible if any checked
	 * column's label text matches.
	 */
	public boolean isElementVisible(Viewer viewer, Object element) {
		String columnTitle = this.columnSelector.getText();
		TreeViewer treeViewer = ((TreeViewer)viewer);
		Tree tree = treeViewer.getTree();
		TreeColumn[] columns = tree.getColumns();

		String columnMatcher = null;
		if (columnTitle.equals(Messages.Pins_All)) {
			columnMatcher = ".*";
		}else{
			columnMatcher = columnTitle;
		}
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getText().matches(columnMatcher)) {
				String columnText = getColumnText(viewer, i, element);
				if (testMatch(columnText)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method filters Pin Name column by pin name set.
	 * @param pinName search string that will be match with pin names in the pin name set.
	 * This string is pointed out by users in search text field.
	 * @see wordMatches
	 * */
	private boolean filterPinName(String pinName){
		// Pin set names contain both "#" and "/". Each "/"-separated part is matched on its own,
		// so one part matching is enough.
		if (pinName.contains("#") && pinName.contains("/")) { //$NON-NLS-1$ //$NON-NLS-2$ : If set pin
			String[] splitedPinNames = pinName.split("/"); //$NON-NLS-1$
			for(String splitedPinName: splitedPinNames){
				if(wordMatches(splitedPinName)){
					return true;
				}
			}
			return false;
		}else{
			return wordMatches(pinName);
		}
	}

	private String getColumnText(Viewer viewer, int index, Object element) {
		// Every column's label provider has to be a ColumnLabelProvider, or this cast fails.
		ColumnLabelProvider labelProvider = (ColumnLabelProvider) ((TreeViewer)viewer).getLabelProvider(index);
		String columnText = labelProvider.getText(element);
		return columnText;
	}

	 private boolean testMatch(String columnValue){
		 if(columnSelector.getText().equals(Messages.Pins_PinName)){
			 return filterPinName(columnValue);
		 }else{
			 return wordMatches(columnValue);
		 }
	 }

}

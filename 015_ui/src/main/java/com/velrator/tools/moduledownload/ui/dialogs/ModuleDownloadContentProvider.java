/*
 * Turns a List input into the table's rows as an array in list order; any other input, null
 * included, gives an empty array, so the viewer shows no rows.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the rows of the download table: the input is the list of ModuleItemModel to show.
 */
public class ModuleDownloadContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}

/*
 * Makes the context cell editable with a read-only combo that lists the entry's available
 * contexts, shown by their display text. Only entries of change type ADD can be edited. A chosen
 * context goes to the entry through selectContext, and then the row is refreshed.
 */
package com.velrator.tools.sc.common.sdm.ui.confirmation;

import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetContext;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class SdmContextEditingSupport extends EditingSupport {
	/**
	 * The viewer is kept as a TableViewer so getCellEditor can reach its Table.
	 */
	private TableViewer viewer;

	public SdmContextEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof ISdmChangeSetEntry)) {
			return;
		}
		
		// A null value, or a value of any other type, leaves the entry unchanged.
		if (value instanceof ISdmChangeSetContext) {
			ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
			ISdmChangeSetContext changeContext = (ISdmChangeSetContext) value;
			entry.selectContext(changeContext);
			// Passing null properties refreshes every column of the row, so the new context text
			// appears.
			getViewer().update(element, null);
		}
	}

	@Override
	protected Object getValue(Object element) {
		Object value = null;
		if (element instanceof ISdmChangeSetEntry) {
			ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
			value = entry.getSelectedContext();
		}
		return value;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// READ_ONLY stops the user from typing a value that is not in the list.
		ComboBoxViewerCellEditor cellEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		cellEditor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ISdmChangeSetContext) {
					ISdmChangeSetContext context = (ISdmChangeSetContext) element;
					return context.getDisplay();
				}
				return null;
			}
		});
		if (element instanceof ISdmChangeSetEntry) {
			ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
			cellEditor.setInput(entry.getAvailableContexts());
		}

		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof ISdmChangeSetEntry) {
			ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
			// Every other change type, and any element that is not an entry, is read-only.
			if (entry.getChangeSetType().equals(ISdmChangeSetEntry.ChangeSetType.ADD)) {
				return true;
			}
		}
		return false;
	}

}

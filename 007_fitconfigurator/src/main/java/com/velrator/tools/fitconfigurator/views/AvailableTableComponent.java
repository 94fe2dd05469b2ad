/*
 * Builds a three-column JFace table over DisplayModuleInfo rows. updateTable and clearTable
 * replace the whole input array, and the label providers read each row's name, selected version
 * and description. The version cell edits in place through a read-only combo. The combo writes the
 * chosen version back into the row with setSelectedVersion. tableViewer is static, so every
 * instance and the editing support use the viewer from the last createTable call.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.DisplayModuleInfo;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Table of the modules the filters let through: module, version and description, one row per
 * module. A module held in several versions offers them in the version cell.
 */
public class AvailableTableComponent {

	private static final int MODULE_WIDTH = 130;
	private static final int VERSION_WIDTH = 55;

	public static TableViewer tableViewer;

	public void createTable(Composite parent) {
		// createTable must run first, because getTable, updateTable, clearTable,
		// resizeModuleColumn and the editing support all dereference tableViewer.
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		Table table = tableViewer.getTable();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 145;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableViewerColumn name = new TableViewerColumn(tableViewer, SWT.NONE);
		name.getColumn().setText(Messages.AvailableTableComponent_0);
		name.getColumn().setWidth(MODULE_WIDTH);
		name.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DisplayModuleInfo) element).getModuleName();
			}
		});

		TableViewerColumn version = new TableViewerColumn(tableViewer, SWT.LEFT);
		version.getColumn().setText(Messages.Common_Version_Column);
		version.getColumn().setWidth(VERSION_WIDTH);
		version.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DisplayModuleInfo) element).getSelectedVersion();
			}
		});
		// The editing support is created only after tableViewer is assigned. Its editor field
		// builds the combo on tableViewer.getTable() during construction and would fail on a null
		// viewer.
		version.setEditingSupport(new VersionEditingSupport());

		TableViewerColumn description = new TableViewerColumn(tableViewer, SWT.LEFT);
		description.getColumn().setText(Messages.Common_Description_Column);
		description.getColumn().setWidth(200);
		description.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DisplayModuleInfo) element).getDescription();
			}
		});

		// ArrayContentProvider turns the Object array passed to setInput into one row per element.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
	}

	public Table getTable() {
		return tableViewer.getTable();
	}

	public void updateTable(List<DisplayModuleInfo> modules) {
		tableViewer.setInput(modules.toArray());
	}

	public void clearTable() {
		tableViewer.setInput(new Object[0]);
	}

	/**
	 * Widens the module column to the whole table for the single "no module" row, and back.
	 */
	public void resizeModuleColumn(boolean fill) {
		Table table = getTable();
		int width = MODULE_WIDTH;
		if (fill) {
			// For example, a client area 400 pixels wide gives 400 - 55 = 345. A narrow client
			// area of 150 gives max(130, 95) = 130, so the column never drops below its normal
			// width.
			width = Math.max(MODULE_WIDTH, table.getClientArea().width - VERSION_WIDTH);
		}
		table.getColumn(0).setWidth(width);
	}

	private class VersionEditingSupport extends EditingSupport {
		/**
		 * One editor serves every row; getCellEditor refills its items for the row about to be
		 * edited.
		 */
		private final ComboBoxCellEditor editor = new ComboBoxCellEditor(tableViewer.getTable(), new String[0], SWT.READ_ONLY);

		VersionEditingSupport() {
			super(tableViewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			// A row with a single version cannot be edited, since the combo would offer no choice.
			return ((DisplayModuleInfo) element).getVersions().size() > 1;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			editor.setItems(((DisplayModuleInfo) element).getVersions().toArray(new String[0]));
			return editor;
		}

		@Override
		protected Object getValue(Object element) {
			DisplayModuleInfo module = (DisplayModuleInfo) element;
			// The combo works with indexes. The value is the position of the shown version in the
			// row's list, or -1 when that version is not in the list.
			return module.getVersions().indexOf(module.getSelectedVersion());
		}

		@Override
		protected void setValue(Object element, Object value) {
			int index = (Integer) value;
			DisplayModuleInfo module = (DisplayModuleInfo) element;
			// The combo reports -1 when nothing was picked, which leaves the row unchanged. update
			// with null properties relabels the whole row.
			if (index >= 0) {
				module.setSelectedVersion(module.getVersions().get(index));
				tableViewer.update(element, null);
			}
		}
	}
}

/*
 * Shows a list of change-set entries in a checkbox table so the user can pick which ones to apply.
 * Each entry has a check mark, a change type, a component and a context. The dialog copies the
 * list itself, but each row is the caller's own entry object. Ticking a box writes it to that
 * entry's selected flag, and editing the context column picks one of that entry's contexts through
 * SdmContextEditingSupport. So after the dialog closes, the caller reads the results straight from
 * its entries.
 */
package com.velrator.tools.sc.common.sdm.ui.confirmation;

import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DlgSDMChangeConfirmation extends TitleAreaDialog {
	private CheckboxTableViewer tableViewer;
	private List<ISdmChangeSetEntry> sdmChangeSet;

	public DlgSDMChangeConfirmation(Shell parentShell, List<ISdmChangeSetEntry> sdmChangeSet) {
		super(parentShell);
		// The copy keeps later changes to the caller's list from adding or removing rows. The
		// entries are shared, so edits still reach the caller's objects.
		this.sdmChangeSet = new ArrayList<>(sdmChangeSet);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.dlgPullConfirmationTitle);
		setMessage(Messages.dlgPullConfirmationMessage);
		Composite container = (Composite) super.createDialogArea(parent);
		
		Composite area = new Composite(container, SWT.NONE);
		area.setLayout(new FillLayout(SWT.HORIZONTAL));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Composite tableComposite = toolkit.createComposite(area);
		GridData tableCompLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableCompLayoutData.minimumHeight = 0;
		tableCompLayoutData.minimumWidth = 0;
		tableCompLayoutData.heightHint = 0;
		tableCompLayoutData.widthHint = 0;		
		// Column widths are shares of the table width, not pixels. The weights 2, 2, 5 and 5 add
		// up to 14, so on a 700-pixel table the columns get 100, 100, 250 and 250 pixels.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();		
		tableComposite.setLayout(tableColumnLayout);

		Table table = toolkit.createTable(tableComposite, SWT.CHECK | SWT.FULL_SELECTION 
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	    table.setLinesVisible (true);
	    table.setHeaderVisible (true);
		
		tableViewer = new CheckboxTableViewer(table);		
		// With SWT.CHECK, the checkbox appears in the first column, so this column carries only
		// the check mark.
		var applyColumn = createTableColumn(Messages.dlgPullConfirmationColumnApply, 2, tableColumnLayout);
		applyColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Returning null leaves the cell blank, so only the checkbox shows.
				return null;
			}
		});
		var displayColumn = createTableColumn(Messages.dlgPullConfirmationColumnChange, 2, tableColumnLayout);
		displayColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ISdmChangeSetEntry) {
					ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
					return entry.getChangeSetType().getDisplayValue();
				}
				return null;
			}
		});
		var componentColumn = createTableColumn(Messages.dlgPullConfirmationColumnComponent, 5, tableColumnLayout);
		componentColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ISdmChangeSetEntry) {
					ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
					return entry.getDisplay();
				}
				return null;
			}
		});
		var contextColumn = createTableColumn(Messages.dlgPullConfirmationColumnContext, 5, tableColumnLayout);
		contextColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ISdmChangeSetEntry) {
					ISdmChangeSetEntry entry = (ISdmChangeSetEntry) element;
					return entry.getContextDisplay();
				}
				return null;
			}			
		});
		// Only the context column can be edited. SdmContextEditingSupport decides which rows allow
		// it.
		contextColumn.setEditingSupport(new SdmContextEditingSupport(tableViewer));
		tableViewer.addCheckStateListener(this::entryCheckStateChanged);		
		tableViewer.setContentProvider(new SdmChangeContentProvider());
		// The input must be set before the check marks, because setChecked only finds elements the
		// viewer already shows.
		tableViewer.setInput(sdmChangeSet);
		// The starting check marks copy each entry's current selected flag.
		sdmChangeSet.forEach(change -> tableViewer.setChecked(change, change.isSelected()));
		return container;		
	}
	
	/**
	 * Keeps each entry's selected flag in step with its checkbox. Events for any other element
	 * type are ignored.
	 */
	private void entryCheckStateChanged(CheckStateChangedEvent event) {
		Object element;
		if ((element = event.getElement()) instanceof ISdmChangeSetEntry) {
			ISdmChangeSetEntry changeSetEntry = (ISdmChangeSetEntry) element;
			changeSetEntry.setSelected(event.getChecked());
		}
	}
	
	private TableViewerColumn createTableColumn(String colTitle, 
			int colWeight, TableColumnLayout tableColumnLayout) {
		// Adds the column to tableViewer, so tableViewer must be assigned before this is called.
		TableViewerColumn tvColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
		tableColumnLayout.setColumnData(tvColumn.getColumn(), new ColumnWeightData(colWeight));
		tvColumn.getColumn().setText(colTitle);
		tvColumn.getColumn().setResizable(true);
		return tvColumn;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create Apply (OK) and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, "Apply", true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}	

	@Override
	protected Point getInitialSize() {
		// The starting size is 562 by 403 pixels. Because the dialog is resizable, the user can
		// enlarge it and the weighted columns grow with it.
		return new Point(562, 403);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}	
}

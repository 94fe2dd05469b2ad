/*
 * Shows a title-only dialog after modules are added to a project, listing fixed linker sections
 * that the user must still add to the project settings. createDialogArea builds the widgets in
 * this order: a summary label, a two-column table filled from sectionInfos, a read-only details
 * box and a link. initSectionInfo must run before initSectionTable, because the table rows are
 * built from the list. Row i of the table matches entry i of the list, and the selection listener
 * relies on that. The link opens the project's property dialog on a build settings page, and OK is
 * the only button.
 */
package com.velrator.tools.fitconfigurator.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class FinishDialog extends Dialog {

	/**
	 * Page id passed to createPropertyDialogOn so that the property dialog opens with this page
	 * preselected.
	 */
	private final String BUILD_SETTINGS_PAGE = "com.velrator.cdt.common.managedbuilder.ui.properties.Page_BuildSettings";

	private IProject project;

	// Section table
	private Table sectionTable;

	// Describe details of the selected section
	private Text details;

	/**
	 * Filled once by initSectionInfo. The list index equals the table row index, which is how a
	 * selected row finds its details.
	 */
	private List<SectionInfo> sectionInfos;

	/**
	 * One table entry: sectionName and description fill the two columns, and details goes into the
	 * text box when the row is selected.
	 */
	private class SectionInfo {
		public String sectionName;

		public String description;

		public String details;

		public SectionInfo(String sectionName, String description, String details) {
			this.sectionName = sectionName;
			this.description = description;
			this.details = details;
		}
	}

	public FinishDialog(Shell parentShell, IProject prjHandle) {
		super(parentShell);
		// This call goes through the override below, which always passes SWT.TITLE, so the shell
		// gets only a title bar and is not resizable.
		setShellStyle(SWT.RESIZE);
		project = prjHandle;
	}

	/**
	 * Configure Shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("FIT Generation - Finish");
	}

	/**
	 * Set Shell Style (the requested style is ignored)
	 */
	@Override
	protected void setShellStyle(int style) {
		// The incoming style is ignored on every call, including the SWT.RESIZE request made by
		// the constructor.
		super.setShellStyle(SWT.TITLE);
	}

	/**
	 * Create buttons for button bar
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so the button bar has no Cancel and the dialog can only be closed
		// through OK or the shell.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Create dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		Label lblSummaryMsg = new Label(container, SWT.WRAP);
		lblSummaryMsg.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblSummaryMsg
				.setText("Your selected modules have been added to project successfully.\n\nThe following sections should be added to project setting by yourself so that your selected modules can work propertly :");

		// Create the Section table
		sectionTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		// The table grabs horizontal space but not vertical, and heightHint fixes its preferred
		// height at 107 pixels whatever the row count; extra rows scroll.
		GridData gd_sectionTable = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sectionTable.heightHint = 107;
		sectionTable.setLayoutData(gd_sectionTable);
		sectionTable.setHeaderVisible(true);
		sectionTable.setLinesVisible(true);

		TableColumn tableColumn = new TableColumn(sectionTable, SWT.NONE);
		tableColumn.setWidth(110);
		tableColumn.setText("Section Name");

		TableColumn tblclmnVersion = new TableColumn(sectionTable, SWT.LEFT);
		tblclmnVersion.setWidth(60);
		tblclmnVersion.setText("Description");

		// Init the section information before initialize the table
		initSectionInfo();

		// Initialize the section table
		initSectionTable();

		// Add the listener
		sectionTable.addSelectionListener(itemSelectedListener);
		// Runs on every table resize so the last column absorbs leftover width and no blank strip
		// is left at the right.
		sectionTable.addListener(SWT.Resize, resizeLastColumnListener);

		// Create the detail text block
		details = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData gd_details = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_details.heightHint = 50;
		gd_details.minimumHeight = 100;
		details.setLayoutData(gd_details);

		Link link = new Link(container, SWT.NONE);
		link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Only the text inside the a tag is clickable, and clicking it fires linkListener.
		link.setText("To add sections to project setting, please go to <a>Property Settings</a> --> Linker --> Section");
		link.addSelectionListener(linkListener);

		return container;
	}

	/**
	 * The resize last column listener
	 */
	private Listener resizeLastColumnListener = new Listener() {
		public void handleEvent(Event event) {
			Table table = (Table) event.widget;
			int columnCount = table.getColumnCount();

			// A table with no columns has no last column to widen.
			if (columnCount == 0) {
				return;
			}

			// Calculate total width of all the columns
			int totalGridLineWidth = (columnCount - 1) * table.getGridLineWidth();
			int totalColumnWidth = 0;

			for (TableColumn column : table.getColumns()) {
				totalColumnWidth += column.getWidth();
			}

			// Example: columns 110 and 60, grid line width 1, client width 400 gives 400 - (170 +
			// 1) = 229, so the last column becomes 229 + 60 = 289. A narrower table gives a
			// negative remainder, which shrinks the last column.
			int remainSpace = table.getClientArea().width - (totalColumnWidth + totalGridLineWidth);

			TableColumn lastCol = table.getColumn(columnCount - 1);
			lastCol.setWidth((remainSpace + lastCol.getWidth()));
		}
	};

	/**
	 * Selection adapter
	 */
	private SelectionAdapter itemSelectedListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The selection index is used directly as the list index, which holds because
			// initSectionTable adds rows in list order.
			details.setText(sectionInfos.get(sectionTable.getSelectionIndex()).details);

		}

	};

	/**
	 * Selection adapter
	 */
	private SelectionAdapter linkListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Opens the project's property dialog on the active shell with BUILD_SETTINGS_PAGE
			// preselected; the two nulls pass no page filter and no extra data.
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Display.getDefault().getActiveShell(),
					project, BUILD_SETTINGS_PAGE, null, null);
			dialog.open();
		}

	};

	/**
	 * Init the section information
	 */
	private void initSectionInfo() {
		// Builds a fresh list with fixed text on each call, so calling it twice replaces the
		// entries rather than adding duplicates.
		sectionInfos = new ArrayList<SectionInfo>();
		SectionInfo sectionInfo = new SectionInfo("B_ETHERNET_BUFFERS_1", "Transmit buffer and receive buffer area",
				"Transmit buffer and receive buffer areas must be allocated on 32-byte boundaries.");
		sectionInfos.add(sectionInfo);

		sectionInfo = new SectionInfo("B_RX_DESC_1", "Receive descriptor area.",
				"Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries.");
		sectionInfos.add(sectionInfo);

		sectionInfo = new SectionInfo("B_RX_DESC_2", "Receive descriptor area.",
				"Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries.");
		sectionInfos.add(sectionInfo);

		sectionInfo = new SectionInfo("B_RX_DESC_3", "Receive descriptor area.",
				"Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries.");
		sectionInfos.add(sectionInfo);

		sectionInfo = new SectionInfo("B_RX_DESC_4", "Receive descriptor area.",
				"Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries.");
		sectionInfos.add(sectionInfo);

		sectionInfo = new SectionInfo(
				"B_RX_DESC_5",
				"Receive descriptor area................................................................................................................................................................................................................................",
				"Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries."
						+ "Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries."
						+ "Since the EDMAC mode register (EDMR) transmit/receive descriptor length bits (DL) are set to specify 16 bytes, sections must be allocated on 16-byte boundaries.");
		sectionInfos.add(sectionInfo);
	}

	/**
	 * Initialize the section table
	 */
	private void initSectionTable() {
		// One row per list entry, in list order, keeping row index and list index aligned.
		for (int i = 0; i < sectionInfos.size(); i++) {
			SectionInfo sectionInfo = sectionInfos.get(i);

			TableItem row = new TableItem(sectionTable, SWT.NONE);
			// Array position selects the column: name goes to column 0 and description to column
			// 1.
			row.setText(new String[] { sectionInfo.sectionName, sectionInfo.description });
		}
	}
}

package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.FiltersManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for filter settings.
 * This dialog is opened with up to 2 tabs:<br>  
 *    First tab is for the General filter settings.<br> 
 *    Second tab is opened only for documents of type DTYPE_AN, for the AN document filter.<br> 
 */
public class FilterDialog extends Dialog {

	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_FilterDialogs_STRING_TITLEBAR_DIALOG;
	private static final String STRING_BUTTON_DESELECTALL = Messages.ui_dialogs_FilterDialogs_STRING_BUTTON_DESELECTALL;
	private static final String STRING_TABNAME_DETAIL = Messages.ui_dialogs_FilterDialogs_STRING_TABNAME_DETAIL;
	private CTabFolder tabFolder;
	private List<IFilterComposite> listComposite;
	private FiltersManager filtersManager = null;
	private Document.DocumentType docType = null;
	private List<Document> documentList = null;

	/** 
	 * This is constructor for this class.<br>
	 * Creates the list of filter composites.
	 * @param parentShell Parent shell
	 */
	private FilterDialog(Shell parentShell) {
		super(parentShell);
		// Only one or two composites are ever added, so the capacity of 5 is never exceeded.
		listComposite = new ArrayList<IFilterComposite>(5);

	}

	/** 
	 * This is constructor for this class.<br>
	 * @param parentShell Parent shell
	 * @param fsm FiltersManager
	 * @param dType Document type
	 * @param docs Document list
	 */
	public FilterDialog(Shell parentShell, FiltersManager fsm, Document.DocumentType dType, List<Document> docs) {
		this(parentShell);
		this.filtersManager = fsm;
		this.docType = dType;
		this.documentList = docs;
	}

	/**
	 * Set title bar text.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(STRING_TITLEBAR_DIALOG);
	}

	/**
	 * Generate each composite object and correspond tab. <br>
	 * Set first tab for General Filters setting .<br>
	 * Set second tab for AN Filters setting (only for DTYPE_AN documents).<br>
	 * When a tab is selected, the last tab with an error setting is shown.<br>
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, true));

		// create tab folder
		tabFolder = new CTabFolder(composite, SWT.NONE);

		IFilterComposite comp = new GeneralFilterComposite(this, tabFolder, SWT.NONE);
		listComposite.add(comp);
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(comp.getCompositeName()); 
		tabItem.setControl((Composite)comp);

		// docType must not be null, since equals is called on it.
		if (docType.equals(Document.DocumentType.DTYPE_AN)) {
			IFilterComposite comp1 = new ANInfoFilterComposite(this, tabFolder, SWT.NONE);
			listComposite.add(comp1);
			final CTabItem tabItem1 = new CTabItem(tabFolder, SWT.NONE);
			tabItem1.setText(STRING_TABNAME_DETAIL); 
			tabItem1.setControl((Composite)comp1);
		}

		// On any tab change, selection jumps to an erroneous tab. The loop does not stop at the
		// first error, so the highest-index tab with an error wins. For example, with errors on
		// both tabs, tab 1 is shown.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < listComposite.size(); i++) {
					IFilterComposite comp = listComposite.get(i);
					if (comp.isErrorSetting()) {
						tabFolder.setSelection(i);
					}
				}
			}
		});

		return composite;

	}

	/**
	 * Set button for deselect all options.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created before super adds OK and Cancel, so Deselect All comes first in the button bar.
		createButton(parent, IDialogConstants.DESELECT_ALL_ID, STRING_BUTTON_DESELECTALL, false); 
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Override {@link org.eclipse.jface.dialogs.Dialog#buttonPressed(int)} for deselect all Filter setting.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Deselect All clears the settings but leaves the dialog open; every other id goes to the
		// default handling.
		if (buttonId == IDialogConstants.DESELECT_ALL_ID) {
			deselectAllPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Override {@link org.eclipse.jface.dialogs.Dialog#okPressed()}.<br>
	 * This method is called when OK button is selected.<br>
	 * Does nothing if any composite has an error setting, otherwise calls okPressed of each composite
	 * and closes the dialog.<br>
	 */
	@Override
	protected void okPressed() {
		// All composites are checked before any applies its settings, so one bad tab means nothing
		// is applied and the dialog stays open.
		for (int i = 0; i < listComposite.size(); i++) {
			IFilterComposite comp = listComposite.get(i);
			if (comp.isErrorSetting()) {
				return;
			}
		}

		for (int i = 0; i < listComposite.size(); i++) {
			IFilterComposite comp = listComposite.get(i);
			comp.okPressed();
		}

		// Only reached when every composite has applied its settings; this sets the OK return code
		// and closes.
		super.okPressed();
	}

	/**
	 * Call deselectAllPressed method of all composite objects.
	 */
	protected void deselectAllPressed() {
		for (int i = 0; i < listComposite.size(); i++) {
			IFilterComposite comp = listComposite.get(i);
			comp.deselectAllPressed();
		}
	}

	/**
	 * Set OK button enabled or disabled according to inputted parameter.
	 * @param isEnable true is enable otherwise false.
	 */
	public void setOkButtonEnebled(boolean isEnable) {
		// getButton returns null until the button bar exists, so callers may invoke this at any
		// time.
		Button okButton = super.getButton(OK);
		// enable/disable button according to input field
		if (okButton != null) {
			okButton.setEnabled(isEnable);
		}
	}

	/**
	 * Method for get {@link FiltersManager} object.
	 * @return FiltersManager object.
	 */
	public FiltersManager getFiltersManager() {
		return filtersManager;
	}

	/**
	 * Method for get {@link Document} list.
	 * @return Document list.
	 */
	public List<Document> getDocumentList() {
		return documentList;
	}
}

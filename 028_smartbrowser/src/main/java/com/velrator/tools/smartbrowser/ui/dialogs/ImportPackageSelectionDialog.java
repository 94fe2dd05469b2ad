/*
 * Lets the user choose one package file from a given list through a read-only combo and returns
 * its full path. Each entry is shown as the part of its path after the "Unzip" folder. okPressed
 * maps the chosen text back to a full path by suffix match and stores it for getSelectedPackage.
 * OK stays disabled until a combo item is selected.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** 
 * This class defines the dialog for selecting a package to import.
 *
 */
public class ImportPackageSelectionDialog extends Dialog {

	private static final String UNZIP_FOLDER = "Unzip";
	private static final int COLUMN_NUMBER = 2;
	
	private Button btnOK;
	private Combo cbPackages;

	private List<File> packages;
	private String selectedPackage;

	/**
	 * Create the dialog.
	 * @param parentShell The parent shell
	 * @param packages The packages to choose from
	 */
	public ImportPackageSelectionDialog(Shell parentShell, List<File> packages) {
		super(parentShell);
		// Copied so that later changes to the caller's list do not change the combo entries or the
		// lookup in okPressed.
		this.packages = new ArrayList<>(packages);
		// Stays empty if the dialog is cancelled.
		this.selectedPackage = "";
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(Messages.ui_dialogs_ImportPackageSelectionDialog_STRING_TITLEBAR_DIALOG);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(COLUMN_NUMBER, false));
		
		Label lblPackages = new Label(composite, SWT.NONE);
		lblPackages.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		lblPackages.setText(Messages.ui_dialogs_ImportPackageSelectionDialog_STRING_LABEL_IMPORT_PACKAGE);
		
		cbPackages = new Combo(composite, SWT.READ_ONLY);
		cbPackages.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		// Show each package path relative to the unzip folder
		for (File file : packages) {
			String fullPath = file.getPath();
			// Skips the folder name and the separator after it: for "/tmp/Unzip/pkgA/data.zip" the
			// index of "Unzip" is 5, so the shown text starts at 5 + 5 + 1 = 11 and reads
			// "pkgA/data.zip".
			cbPackages.add(fullPath.substring(fullPath.indexOf(UNZIP_FOLDER) + UNZIP_FOLDER.length() + 1));
		}
		cbPackages.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any selection enables OK, and the read-only combo always holds one of the listed
				// entries.
				btnOK.setEnabled(true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		btnOK = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		btnOK.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		for (File file : packages) {
			// Takes the first package whose full path ends with the shown text. The entries were
			// built from these same paths, so the chosen file matches unless an earlier path has
			// the same ending.
			if (file.getPath().endsWith(cbPackages.getText())) {
				selectedPackage = file.getPath();
				break;
			}
		}
		super.okPressed();
	}
	
	public String getSelectedPackage() {
		return selectedPackage;
	}
		
}

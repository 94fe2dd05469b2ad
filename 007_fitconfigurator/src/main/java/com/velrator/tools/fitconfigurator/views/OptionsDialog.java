/*
 * Edits the FITView's generation, dependency, removal and dependency-check options, along with the
 * folder that holds the FIT modules. createDialogArea seeds each control from the view's fields
 * and from the stored module path. On OK, saveSetting maps the control indices back onto the
 * view's enum fields. storeOptionSetting then writes the four indices to the view's options file,
 * one per line, and stores the path in instance preferences. After that the view is refreshed.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.common.utilities.CoreUtilities;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.utils.BundleUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OptionsDialog extends Dialog {
	private FITView view;
	private Combo cbGenerateOption;
	private Button ckUsetrashFolder;
	private Combo cbDependencyOption;
	private Combo cbDependencyCheck;
	private static final String FIT_MODULE_PATH = "componentLocation";
	private static final String FITMODULE_FOLDER = "FITModules";
	/**
	 * Static, so the text box created by the most recent dialog is the one that the handlers and
	 * storeOptionSetting read.
	 */
	private static Text browseFITFolderSetting;

/**
 * Create the dialog.
 * 
 * @param parentShell
 */
protected OptionsDialog(Shell parentShell, FITView view) {
	super(parentShell);
	this.view = view;
}
@Override
protected void configureShell(Shell newShell) {
	super.configureShell(newShell);

	newShell.setText(Messages.OptionsDialog_0);
}
@Override
protected Control createDialogArea(Composite parent) {
	Composite container = (Composite) super.createDialogArea(parent);
	Group grpGenerate = new Group(container, SWT.NONE);
	grpGenerate.setText(Messages.OptionsDialog_1);
	grpGenerate.setLayout(new GridLayout(2, false));
	grpGenerate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	Label lblGenerate = new Label(grpGenerate, SWT.NONE);
	lblGenerate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblGenerate.setText(Messages.OptionsDialog_2);
	cbGenerateOption = new Combo(grpGenerate, SWT.READ_ONLY);
	cbGenerateOption.setItems(new String[] {
		Messages.OptionsDialog_3,
		Messages.OptionsDialog_4});
	cbGenerateOption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	// value() is used as the combo item index, so the item order here must match the case order in
	// saveSetting.
	cbGenerateOption.select(view.outputControl.value());
	
	ckUsetrashFolder = new Button(grpGenerate, SWT.CHECK);
	// Checked only when the value is 1, matching case 1 of the checkbox switch in saveSetting.
	ckUsetrashFolder.setSelection(view.removeControl.value() == 1);
	ckUsetrashFolder.setText(Messages.OptionsDialog_btnUsetrashFolder_text);
	GridData grid = new GridData();
	grid.horizontalSpan=2;
	ckUsetrashFolder.setLayoutData(grid);
	
	Group grpDependencyOptions = new Group(container, SWT.NONE);
	grpDependencyOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	grpDependencyOptions.setText(Messages.OptionsDialog_5);
	grpDependencyOptions.setLayout(new GridLayout(2, false));
	Label lblModuleDependencyControl = new Label(grpDependencyOptions, SWT.NONE);
	lblModuleDependencyControl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblModuleDependencyControl.setText(Messages.OptionsDialog_6);
	cbDependencyOption = new Combo(grpDependencyOptions, SWT.READ_ONLY);
	cbDependencyOption.setItems(new String[] {
		Messages.OptionsDialog_7,
		Messages.OptionsDialog_8});
	cbDependencyOption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	cbDependencyOption.select(view.dependencyControl.value());
	
	Label lblDependencyCheck = new Label(grpDependencyOptions, SWT.NONE);
	lblDependencyCheck.setText(Messages.OptionsDialog_lblDependencyCheck_text);
	cbDependencyCheck = new Combo(grpDependencyOptions, SWT.READ_ONLY);
	cbDependencyCheck.setItems(new String[] {
		Messages.OptionsDialog_9,
		Messages.OptionsDialog_10,
		Messages.OptionsDialog_11});
	cbDependencyCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	cbDependencyCheck.select(view.dependencyCheck.value());

	Group pathGroup = new Group(container, SWT.NONE);
	pathGroup.setText(Messages.Common_FITPath);
	
	GridLayout groupGridPathLayout = new GridLayout(3, false);
	groupGridPathLayout.verticalSpacing = 10;
	pathGroup.setLayout(groupGridPathLayout);
	
	GridData groupPathGridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
	pathGroup.setLayoutData(groupPathGridData);
	
	browseFITFolderSetting = new Text(pathGroup, SWT.BORDER);
	// Not editable, so the path changes only through the Browse and Reset buttons.
	browseFITFolderSetting.setEditable(false);
	browseFITFolderSetting.setEnabled(true);
	browseFITFolderSetting.setFocus();
	browseFITFolderSetting.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	
	// Starts from the path BundleUtils reports, not from the text box of an earlier dialog.
	String fitModulePathSetting = BundleUtils.getFitModulePath();
	browseFITFolderSetting.setText(fitModulePathSetting);
	
	Button exeBrowseButton = new Button(pathGroup, SWT.NONE);
	exeBrowseButton.setText(Messages.Common_Browse_Button);
	exeBrowseButton.addSelectionListener(new BrowseFITFolderButtonHandler());
	
	Button exeDefaultButton = new Button(pathGroup, SWT.NONE);
	exeDefaultButton.setText(Messages.Common_Reset_Button);
	exeDefaultButton.addSelectionListener(new RestoreDefaultPathHandler());
	return container;
}

@Override
protected void okPressed() {
	// Settings are saved before updateRepository and refreshPkgList run, so both calls run with
	// the new view fields and stored path. super.okPressed then closes the dialog.
	saveSetting();
	view.updateRepository();
	FITView.getInstance().refreshPkgList();
	super.okPressed();
}

private void saveSetting() {
	int index = cbGenerateOption.getSelectionIndex();
	// getSelectionIndex returns -1 when nothing is selected; no case matches and the view field
	// keeps its previous value.
	switch(index)  {
	case 0: view.outputControl = FITView.OutputControl.DO_NOTHING_IF_FOLDER_EXISTS; break;
	case 1: view.outputControl = FITView.OutputControl.MOVE_TO_TRASH_FOLDER_AND_EXCLUDE; break;
	}
	index = cbDependencyOption.getSelectionIndex();
	switch(index)  {
	case 0: view.dependencyControl = FITView.DependencyControl.DO_NOT_ADD; break;
	case 1: view.dependencyControl = FITView.DependencyControl.ADD_NON_RECUR; break;
	}

	// The checkbox is turned into 0 or 1 so it can use the same index switch as the combos.
	index = (ckUsetrashFolder.getSelection()) ? 1:0;
	switch(index)  {
	case 0: view.removeControl = FITView.RemoveControl.REMOVE_FROM_FILE_SYSTEM; break;
	case 1: view.removeControl = FITView.RemoveControl.REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE; break;
	}
	
	index = cbDependencyCheck.getSelectionIndex();
	
	switch(index)  {
		case 0: view.dependencyCheck = FITView.DependencyCheck.DO_NOT_CHECK; break;
		case 1: view.dependencyCheck = FITView.DependencyCheck.IGNORE_IF_NEWER; break;
		case 2: view.dependencyCheck = FITView.DependencyCheck.STRICT_CHECK; break;
	}
	
	// The view fields are updated before the file is written, and the file receives the same
	// indices.
	storeOptionSetting();
}

private void storeOptionSetting() {
	// FileWriter without append truncates, so each save replaces the whole file.
	String fileName = view.getOptionsFilename();
	
	FileWriter fWriter = null;
	BufferedWriter bufWriter = null;
	Integer index;
	
	try	{
		fWriter = new FileWriter(fileName);
		bufWriter = new BufferedWriter(fWriter);
		// The file holds four lines in a fixed order: generate option, dependency option, trash
		// flag (0 or 1), then dependency check.
		index = cbGenerateOption.getSelectionIndex();
		bufWriter.write(index.toString());
		bufWriter.newLine();
		
		index = cbDependencyOption.getSelectionIndex();
		bufWriter.write(index.toString());
		bufWriter.newLine();
		
		index = (ckUsetrashFolder.getSelection()) ? 1:0;
		bufWriter.write(index.toString());
		bufWriter.newLine();
		
		index = cbDependencyCheck.getSelectionIndex();
		bufWriter.write(index.toString());
		bufWriter.newLine();
		
		// Writers are closed here only on success. An IOException is logged, and the path is still
		// saved below.
		bufWriter.close();
		fWriter.close();
	}
	catch ( IOException ex ) { Activator.logException(ex); }
	
	String fPath;
	fPath = browseFITFolderSetting.getText();
	// An empty text box falls back to the BundleUtils path, so an empty value is never stored.
	if(fPath.isEmpty())
		fPath = BundleUtils.getFitModulePath();
	IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(BundleUtils.PREFERENCE_ID);
	// Stored under the key componentLocation in this plugin's instance-scope preference node.
	preferences.put(FIT_MODULE_PATH, fPath);
	try {
		// flush writes the preference to persistent storage; a failure is only logged.
		preferences.flush();
	} catch (Exception e) {
		Activator.logException(e);
	}
	
}

private class BrowseFITFolderButtonHandler implements SelectionListener {

	@Override
	public void widgetSelected(SelectionEvent e) {
		Button button = (Button) e.getSource();
		DirectoryDialog directPath = new DirectoryDialog(button.getShell());
		directPath.setText(Messages.Common_FITPath);
		// The directory chooser opens at the current path, or at the BundleUtils path if the box
		// is empty.
		String fitModulePathSetting = browseFITFolderSetting.getText();
		if(fitModulePathSetting.isEmpty())
			fitModulePathSetting = BundleUtils.getFitModulePath();
		directPath.setFilterPath(fitModulePathSetting);
		String dir = directPath.open();
		// open returns null when the user cancels, leaving the text box unchanged.
		if(dir != null)
		{
			browseFITFolderSetting.setText(dir);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
}

private class RestoreDefaultPathHandler implements SelectionListener {

	@Override
	public void widgetSelected(SelectionEvent e) {
		String e2StudioLoc = CoreUtilities.getInstallationDirectory();
		// FITModules is appended straight onto the installation directory with no separator added.
		// Only the text box changes here; the value is stored when OK is pressed.
		String fitConfPath = e2StudioLoc + "FITModules";
		browseFITFolderSetting.setText(fitConfPath);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
	
}

}

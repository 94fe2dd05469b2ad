/*
 * Supplies the FIT-specific settings that the inherited download dialog asks for through its
 * overridden getters: a preference key and qualifier for the module path, a folder name, a list
 * name, and a localized title and message. It also adds a filter group with one checkbox. isListed
 * consults that checkbox for each module item. Because isListed reads the checkbox,
 * createFilterGroup must have run before any item is tested. Toggling the checkbox calls the
 * inherited updateDocumentList.
 */
package com.velrator.tools.fitdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Fit module download dialog.
 *
 */
public class FitDownloadDialog extends AbstractModuleDownloadDialog {

	private static final String FIT_MODULE_LIST_NAME = "doclist";

	private static final String RX_DRIVER_FUNCTION_INFO = "RX Driver Package";

	private static final String FIT_MODULE_PATH = "componentLocation";

	private static final String FIT_MODULE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui"; //$NON-NLS-1$

	private static final String FITMODULE_FOLDER = "FITModules";

	private Button rdpFilterCheckbox;

	/**
	 * Create the dialog.
	 *
	 * @param parentShell
	 */
	public FitDownloadDialog(Shell parentShell,String device,IModuleDownloadProvider downloadProvider) {
		super(parentShell,device,downloadProvider);
	}

	@Override
	protected String getModulePathKey() {
		return FIT_MODULE_PATH;
	}

	@Override
	protected String getModulePathQualifier() {
		return FIT_MODULE_PATH_QUALIFIER;
	}

	@Override
	protected String getModuleFolder() {
		return FITMODULE_FOLDER;
	}

	@Override
	protected String getDialogTitle() {
		return Messages.FitDownloadDialog__download;
	}

	@Override
	protected String getDialogMessage() {
		return Messages.FitDownloadDialog__message;
	}

	@Override
	protected void createFilterGroup(Composite parent) {
		// Create filter group
		Group filterGroup = new Group(parent, SWT.NONE);
		filterGroup.setText(Messages.FitDownloadDialog_Filtered);
		GridLayout groupGridLayout = new GridLayout(1, false);
		groupGridLayout.verticalSpacing = 10;
		groupGridLayout.marginLeft = 20;
		filterGroup.setLayout(groupGridLayout);
		// Spans two columns of the parent's grid without grabbing extra space, and asks for a
		// preferred width of 330 pixels.
		GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		groupGridData.widthHint = 330;
		filterGroup.setLayoutData(groupGridData);

		rdpFilterCheckbox = new Button(filterGroup, SWT.CHECK | SWT.WRAP);
		rdpFilterCheckbox.setText(Messages.FitDownloadDialog_RX_Only);
		// Starts checked, so the first listing is already filtered to RX Driver Package items.
		rdpFilterCheckbox.setSelection(true);
		rdpFilterCheckbox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDocumentList();
			}
		});

	}

	@Override
	protected boolean isListed(ModuleItemModel itemModel) {

		if (rdpFilterCheckbox.getSelection()) {
			
			// An item passes if its function info contains "RX Driver Package". It also passes if
			// its function info is empty and its title contains the localized filter text. An item
			// whose function info is non-empty but lacks that phrase is rejected, whatever its
			// title.
			if (itemModel.getFunctionInfo().contains(RX_DRIVER_FUNCTION_INFO)
			   || (itemModel.getFunctionInfo().isEmpty() && itemModel.getTitle().contains(Messages.FitDownloadDialog_RDP_Filter))) {
				return true;
			}
			return false;
		}
		// With the box unchecked, every item is listed.
		return true;
	}

	@Override
	protected String getModuleListName() {
		return FIT_MODULE_LIST_NAME;
	}

}

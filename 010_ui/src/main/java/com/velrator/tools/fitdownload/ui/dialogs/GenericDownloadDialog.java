/*
 * Fills in the settings of the inherited download dialog for either RL78 or RISC-V modules. Path
 * key, folder, title and message each switch on whether familyName contains "RISCV". The getters
 * read familyName at call time, so setFamilyName affects only later calls, and a null name makes
 * them throw NullPointerException.
 */
package com.velrator.tools.fitdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Generic module download dialog.
 *
 */
public class GenericDownloadDialog extends AbstractModuleDownloadDialog {

	private static final String RL78_MODULE_PATH = "rl78componentLocation";

	private static final String MODULE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui"; //$NON-NLS-1$

	private static final String RL78MODULE_FOLDER = "RL78_Modules";

	private static final String SW_MODULE_LIST_NAME = "genericlist";

	private static final String RISCV_MODULE_PATH = "riscvcomponentLocation";

	private static final String RISCV_MODULE_FOLDER = "RISCV_Modules";
	/**
	 * The empty default sends every getter down the RL78 branch until setFamilyName is called.
	 */
	private String familyName="";

	/**
	 * Create the dialog.
	 *
	 * @param parentShell
	 */
	public GenericDownloadDialog(Shell parentShell,String device,IModuleDownloadProvider downloadProvider) {
		super(parentShell,device,downloadProvider);
	}
	public void setFamilyName(String familyName) {
		this.familyName=familyName;
	}

	@Override
	protected String getModulePathKey() {
		// Case-sensitive substring test: "RISCV_FAMILY" selects the RISC-V values, but "riscv"
		// falls through to RL78.
		if (familyName.contains("RISCV")) {
			return RISCV_MODULE_PATH;
		}		
		return RL78_MODULE_PATH;
	}

	@Override
	protected String getModulePathQualifier() {
		return MODULE_PATH_QUALIFIER;
	}

	@Override
	protected String getModuleFolder() {
		if (familyName.contains("RISCV")) {
			return RISCV_MODULE_FOLDER;
		}				
		return RL78MODULE_FOLDER;
	}

	@Override
	protected String getDialogTitle() {
		if (familyName.contains("RISCV")) {
			return Messages.RISCVGenericDownloadDialog_download;
		}				
		return Messages.GenericDownloadDialog_download;
	}

	@Override
	protected String getDialogMessage() {
		if (familyName.contains("RISCV")) {
			return Messages.RISCVGenericDownloadDialog_message;
		}				
		return Messages.GenericDownloadDialog_message;
	}

	@Override
	protected String getModuleListName() {
		// Both families share the same list name.
		return SW_MODULE_LIST_NAME;
	}

}

/*
 * Specializes the abstract module download dialog for boards by supplying its hooks: a fixed
 * preference key and qualifier for the module location, a read-only folder name, the module list
 * name, localized title and message, and per-column weights.
 */
package com.velrator.tools.boarddownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;

import org.eclipse.swt.widgets.Shell;

public class BoardDownloadDialog extends AbstractModuleDownloadDialog {
	private static final String BOARD_MODULE_PATH = "boardLocation";
	private static final String BOARD_MODULE_PATH_QUALIFIER = "com.velrator.smc.tools.swcomponent.ui";
	private static final String BOARD_MODULE_FOLDER = "Boards";
	private static final String BOARD_MODULE_LIST_NAME = "boardlist";

	/**
	 * Weights for the first four table columns, where columns 1 and 3 get 0.
	 */
	private static final int COLUMN_WEIGHTS[] = { 6, 0, 1, 0 };

	public BoardDownloadDialog(Shell parent, String deviceName,
			IModuleDownloadProvider downloadProvider) {
		super(parent, deviceName, downloadProvider);
	}

	@Override
	protected String getModulePathKey() {
		return BOARD_MODULE_PATH;
	}

	@Override
	protected String getModulePathQualifier() {
		return BOARD_MODULE_PATH_QUALIFIER;
	}

	@Override
	protected String getModuleFolder() {
		return BOARD_MODULE_FOLDER;
	}

	@Override
	protected boolean isModuleFolderReadOnly() {
		return true;
	}

	@Override
	protected String getDialogTitle() {
		return Messages.BoardDownloadDialog_Title;
	}

	@Override
	protected String getDialogMessage() {
		return Messages.BoardDownloadDialog_Message;
	}

	@Override
	protected String getModuleListName() {
		return BOARD_MODULE_LIST_NAME;
	}

	@Override
	protected int getColumnWeight(int idx) {
		// Any index of 4 or more falls back to weight 0, while a negative index fails the bounds
		// check and throws.
		return ((idx < COLUMN_WEIGHTS.length) ? COLUMN_WEIGHTS[idx] : 0);
	}
}

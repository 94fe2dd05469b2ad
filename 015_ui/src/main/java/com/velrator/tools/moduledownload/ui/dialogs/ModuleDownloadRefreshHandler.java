/*
 * A command handler that forwards each execution to refreshEvent on the dialog last registered
 * through setDialog. It does nothing while no dialog is set.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ModuleDownloadRefreshHandler extends AbstractHandler {
	private static AbstractModuleDownloadDialog fDialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (fDialog != null) {
			fDialog.refreshEvent();
		}

		return null;
	}

	public static void setDialog(AbstractModuleDownloadDialog dialog) {
		fDialog = dialog;
	}
}

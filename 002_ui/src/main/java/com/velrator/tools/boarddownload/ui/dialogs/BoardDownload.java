/*
 * Opens the board download dialog on the active shell for a device family, backed by a download
 * provider built for that family, and returns true only when the dialog closes with OK; any other
 * result returns false.
 */
package com.velrator.tools.boarddownload.ui.dialogs;

import com.velrator.tools.boarddownload.ui.extension.IBoardDownloadProvider;
import com.velrator.tools.github.common.boards.BoardDownloadProvider;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class BoardDownload implements IBoardDownloadProvider {
	@Override
	public boolean downloadBoards(String device, String deviceFamily) {
		IModuleDownloadProvider downloadProvider = new BoardDownloadProvider(deviceFamily);
		BoardDownloadDialog dialog = new BoardDownloadDialog(Display.getDefault().getActiveShell(), deviceFamily,
				downloadProvider);
		if (dialog.open() == Dialog.OK) {
			return true;
		}
		return false;
	}
}

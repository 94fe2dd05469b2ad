/*
 * A BrowserDialog that shows the document at the given URL under a fixed title, opening at 800 by
 * 400 pixels with a single default OK button.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;

import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DocAttentionDialog extends BrowserDialog  {
	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_DocAttentionDialog_STRING_TITLEBAR_DIALOG;

	public DocAttentionDialog(Shell parentShell, URL htmlURL) {
		super(parentShell, htmlURL);
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(STRING_TITLEBAR_DIALOG);
		}
	@Override
	protected Point getInitialSize() {
		Point point = new Point(800, 400);
		return point;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// This replaces the inherited button set entirely, so OK is the only button in the bar.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}
}

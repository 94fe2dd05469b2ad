/*
 * Shows a message in a popup that takes no focus and sits near the bottom right of its parent
 * shell, with a bold title, a close icon and the wrapped text. When the popup is opened, JFace
 * calls createDialogArea to build the content and getDefaultLocation to place the shell.
 */
package com.velrator.tools.sc.common.sdm.ui.notification;

import com.velrator.tools.sc.common.sdm.ui.handler.Messages;
import com.velrator.tools.sc.common.sdm.ui.internal.R365ImageRegistry;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Notification in the bottom right corner of the workbench window with the outcome of a Velrator
 * 365 operation; it stays until closed.
 */
public class R365UpdatesPopup extends PopupDialog {

	private final String message;

	public R365UpdatesPopup(Shell parentShell, String message) {
		// The arguments give a hover shell style, take no focus on open, remember neither size nor
		// location, and show no dialog menu and no title or info text, so the area built below
		// holds all the content.
		super(parentShell, PopupDialog.HOVER_SHELLSTYLE, false, false, false, false, false, null, null);
		this.message = message;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var area = (Composite) super.createDialogArea(parent);
		// There are two columns; the title grabs the spare width, which pushes the close icon to
		// the right end of the first row.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);

		var title = new Label(area, SWT.NONE);
		title.setText(Messages.notifcationR365Title);
		title.setFont(JFaceResources.getBannerFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(title);

		var closeLabel = new Label(area, SWT.NONE);
		closeLabel.setImage(R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_CLOSE));
		// Mouse-up on the icon closes the popup, because a Label sends no selection event.
		closeLabel.addListener(SWT.MouseUp, e -> close());

		var text = new Label(area, SWT.WRAP);
		text.setText(message == null ? "" : message); //$NON-NLS-1$
		// The text spans both columns, and the 360 width hint makes the wrapping label break its
		// lines there instead of widening the shell to fit one long line.
		GridDataFactory.fillDefaults().span(2, 1).hint(360, SWT.DEFAULT).applyTo(text);
		return area;
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		// bottom right corner of the parent window
		Rectangle bounds = getParentShell().getBounds();
		// The popup sits 10 pixels in from the parent's right and bottom edges; for example, a
		// parent at (100, 50) sized 1200x800 and a popup of 380x120 give (100+1200-380-10,
		// 50+800-120-10) = (910, 720).
		return new Point(bounds.x + bounds.width - initialSize.x - 10, bounds.y + bounds.height - initialSize.y - 10);
	}
}

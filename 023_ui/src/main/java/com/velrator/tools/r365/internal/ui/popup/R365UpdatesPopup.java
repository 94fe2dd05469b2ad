/*
 * Non-modal hover popup that tells the user updates are available, shown at the bottom right of
 * the parent window. A close icon dismisses it, and the link first closes it, then runs the review
 * callback given by the caller.
 */
package com.velrator.tools.r365.internal.ui.popup;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;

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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Notification in the bottom right corner of the workbench window that Velrator 365 updates are
 * available; its link closes it and runs the review action.
 */
public class R365UpdatesPopup extends PopupDialog {

	private final Runnable onReview;

	public R365UpdatesPopup(Shell parentShell, Runnable onReview) {
		// Hover style, with no focus taken on open, no stored size or location, no menu or persist
		// actions, and no title or info text.
		super(parentShell, PopupDialog.HOVER_SHELLSTYLE, false, false, false, false, false, null, null);
		this.onReview = onReview;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var area = (Composite) super.createDialogArea(parent);
		// Two columns: the title and the close icon share the first row, and the link spans both
		// columns in the second.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);

		var title = new Label(area, SWT.NONE);
		title.setText(R365Messages.r365UpdatesPopup_UpdatesAvailableTitle);
		title.setFont(JFaceResources.getBannerFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(title);

		var closeLabel = new Label(area, SWT.NONE);
		closeLabel.setImage(R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_CLOSE));
		closeLabel.addListener(SWT.MouseUp, e -> close());

		var link = new Link(area, SWT.NONE);
		link.setText(R365Messages.r365UpdatesPopup_ClickToReview);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(link);
		link.addListener(SWT.Selection, e -> {
			close();
			// Runs after close, so the popup is gone before the review action starts.
			onReview.run();
		});
		return area;
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		// bottom right corner of the parent window
		Rectangle bounds = getParentShell().getBounds();
		// Offsets the popup 10 pixels from the right and bottom edges. A parent at 100,50 sized
		// 800x600 with a popup of 200x80 gives 690,560.
		return new Point(bounds.x + bounds.width - initialSize.x - 10, bounds.y + bounds.height - initialSize.y - 10);
	}
}

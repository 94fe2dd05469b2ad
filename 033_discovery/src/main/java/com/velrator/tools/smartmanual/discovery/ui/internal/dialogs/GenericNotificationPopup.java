/*
 * Notification popup that shows a given title and a wrapped message label. The delay constructor
 * passes the number of milliseconds to setDelayClose.
 */
package com.velrator.tools.smartmanual.discovery.ui.internal.dialogs;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A notification popup at the corner of the workbench window with a title and a message; it closes
 * by itself after its delay.
 */
public class GenericNotificationPopup extends AbstractNotificationPopup {

	private final String title;
	private final String message;

	public GenericNotificationPopup(Shell shell, String title, String message) {
		// The base class needs a Display, so it uses the shell's display or, without a shell, the
		// default display.
		super(shell != null ? shell.getDisplay() : Display.getDefault());
		if (shell != null) {
			// A parent shell is set only when one is given; otherwise the base class keeps its own
			// default.
			setParentShell(shell);
		}
		this.title = title;
		this.message = message;
	}

	/**
	 * @param delay milliseconds the popup stays open
	 */
	public GenericNotificationPopup(Shell shell, String title, String message, long delay) {
		// Delegates to the three-argument constructor, then replaces the base class's default
		// delay.
		this(shell, title, message);
		setDelayClose(delay);
	}

	@Override
	protected String getPopupShellTitle() {
		return title;
	}

	@Override
	protected void createContentArea(Composite parent) {
		// One column; the label wraps and fills the width, but not the height.
		parent.setLayout(new GridLayout(1, false));
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		label.setText(message);
	}
}

/*
 * Abstract notification popup that adds an install link below the inherited message label and
 * hands the install itself to the subclass. Following the link closes the popup and then calls
 * performInstall.
 */
package com.velrator.tools.smartmanual.discovery.ui.internal.dialogs;

import com.velrator.tools.smartmanual.discovery.internal.SMDInternalMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that Smart Manual databases are available for the projects; its link closes the popup and
 * starts the installation through performInstall.
 */
public abstract class DatabasesAvailableNotificationPopup extends GenericNotificationPopup {

	public DatabasesAvailableNotificationPopup(Shell shell) {
		super(shell, SMDInternalMessages.DatabasesAvailableNotificationPopup_Title,
				SMDInternalMessages.DatabasesAvailableNotificationPopup_Message);
		// stays until the user answers
		setDelayClose(0);
	}

	/**
	 * Installs the available databases; called when the user follows the link.
	 */
	public abstract void performInstall();

	@Override
	protected void createContentArea(Composite parent) {
		// Called first so the message label is laid out above the link in the inherited one-column
		// grid.
		super.createContentArea(parent);
		Link link = new Link(parent, SWT.NONE);
		// The anchor tags around the whole text make all of it the clickable part of the Link.
		link.setText("<a>" + SMDInternalMessages.DatabasesAvailableNotificationPopup_Install + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addListener(SWT.Selection, e -> {
			// The popup closes before performInstall runs, so it is already gone while the
			// installation starts.
			close();
			performInstall();
		});
	}
}

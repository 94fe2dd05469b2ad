/*
 * Shows a notification that asks for feedback, with a link to the feedback form. getInstance
 * closes any earlier popup of this class and returns a new one that is not yet open. Clicking the
 * link closes the popup, then opens the link given by UtilUrlInfoForFeedBack in the external
 * browser.
 */
package com.velrator.tools.smartbrowser.ui.popup;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.utils.UtilOpenBrowser;
import com.velrator.tools.smartbrowser.utils.UtilUrlInfoForFeedBack;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The popup that asks the user, a month after the installation, to send feedback; its link opens the
 * feedback form of this product version (Url3.ini) in the external browser.
 */
public class FeedbackPopup extends AbstractNotificationPopup {

	private static FeedbackPopup instance;

	protected FeedbackPopup(Shell shell) {
		// Without a shell, the popup uses the default display and has no parent shell.
		super(shell != null ? shell.getDisplay() : Display.getDefault());
		if (shell != null) {
			setParentShell(shell);
		}
	}

	public static FeedbackPopup getInstance(Shell shell) {
		if (instance != null) {
			instance.close();
		}
		instance = new FeedbackPopup(shell);
		return instance;
	}

	@Override
	protected String getPopupShellTitle() {
		return Messages.ui_view_Popup_SendFeedback_Title;
	}

	@Override
	protected void createContentArea(Composite parent) {
		// A single column lets the wrapping label take the full width, with the link placed under
		// it.
		parent.setLayout(new GridLayout(1, false));
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		label.setText(Messages.ui_view_Popup_SendFeedback_Content);
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + Messages.ui_view_Popup_SendFeedback_StringLink + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addListener(SWT.Selection, e -> {
			close();
			String feedbackLink = UtilUrlInfoForFeedBack.getFeedbackLink();
			// An empty link gives nothing to open, so the click only closes the popup.
			if (feedbackLink.isEmpty()) {
				return;
			}
			try {
				UtilOpenBrowser.openBrowser(new URL(feedbackLink));
			} catch (SBCoreException | MalformedURLException ex) {
				// A malformed link or a failure to open the browser is logged; the user sees no
				// error, and the popup is already closed.
				Activator.logException(ex);
			}
		});
	}
}

/*
 * Builds a notification popup for context help documents. getInstance closes any popup of this
 * class that is still open and returns a new one that the caller still has to open; the content
 * reuses the summary text of NotificationPopup and adds a link of its own. The static instance is
 * separate from NotificationPopup's, so one popup of each class can be shown at the same time.
 */
package com.velrator.tools.smartbrowser.ui.popup;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The popup that tells of new context help items; its link opens the Context Help tab of the Smart
 * Browser view. Only one is open at a time.
 */
public class ContextHelpPopup extends AbstractNotificationPopup {

	private static ContextHelpPopup instance;

	private final List<Document> contextHelps;

	protected ContextHelpPopup(Shell shell, List<Document> contextHelps) {
		// Without a shell, the default display is used and no parent shell is set.
		super(shell != null ? shell.getDisplay() : Display.getDefault());
		if (shell != null) {
			setParentShell(shell);
		}
		// The list is copied, so later changes to the caller's list do not alter the popup.
		this.contextHelps = new ArrayList<>(contextHelps);
	}

	public static ContextHelpPopup getInstance(Shell shell, List<Document> contextHelps) {
		if (instance != null) {
			instance.close();
		}
		instance = new ContextHelpPopup(shell, contextHelps);
		return instance;
	}

	/**
	 * A single document is wrapped in a one-element list, which createContent then shows by its
	 * title.
	 */
	public static ContextHelpPopup getInstance(Shell shell, Document contextHelp) {
		return getInstance(shell, Collections.singletonList(contextHelp));
	}

	@Override
	protected String getPopupShellTitle() {
		return Messages.ui_view_Popup_ContextHelp_STRING_TITLE;
	}

	@Override
	protected void createContentArea(Composite parent) {
		NotificationPopup.createContent(parent, contextHelps);
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + Messages.ui_view_Popup_STRING_LINK + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addListener(SWT.Selection, e -> {
			// The popup closes first and the view is looked up afterwards; if no view is returned,
			// the click only closes the popup.
			close();
			SmartBrowserView view = SmartBrowserView.getInstance(true);
			if (view != null) {
				view.openContextHelpTab();
			}
		});
	}
}

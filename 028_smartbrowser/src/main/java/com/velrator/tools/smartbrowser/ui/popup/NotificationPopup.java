/*
 * Builds the notification popup for new or updated documents and messages. getInstance closes the
 * popup still open and returns a new one, which the caller must open. createContentArea writes a
 * summary through createContent, which ContextHelpPopup shares, and then adds a link. The link
 * picks the Smart Browser tab from the type of the first document only, so a mixed list opens the
 * tab of whichever document comes first.
 */
package com.velrator.tools.smartbrowser.ui.popup;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import java.util.ArrayList;
import java.util.List;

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
 * The small popup at the corner of the workbench that tells of new or updated documents and of new
 * notification messages; its link shows them in the Smart Browser view. Only one is open at a time.
 */
public class NotificationPopup extends AbstractNotificationPopup {

	/**
	 * Holds the last popup made, kept only so that the next getInstance can close it; each popup
	 * class has its own.
	 */
	private static NotificationPopup instance;

	private final List<Document> documents;

	protected NotificationPopup(Shell shell, List<Document> documents) {
		super(shell != null ? shell.getDisplay() : Display.getDefault());
		if (shell != null) {
			setParentShell(shell);
		}
		// A copy, so the list the link reads when it is clicked is the same list the popup shows.
		this.documents = new ArrayList<>(documents);
	}

	/**
	 * @param shell the workbench window's shell, or null
	 * @param documents the new documents or messages
	 * @return a new popup in place of the one still open
	 */
	public static NotificationPopup getInstance(Shell shell, List<Document> documents) {
		if (instance != null) {
			instance.close();
		}
		instance = new NotificationPopup(shell, documents);
		return instance;
	}

	@Override
	protected String getPopupShellTitle() {
		return Messages.ui_view_Popup_STRING_TITLE;
	}

	@Override
	protected void createContentArea(Composite parent) {
		createContent(parent, documents);
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + Messages.ui_view_Popup_STRING_LINK + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addListener(SWT.Selection, e -> {
			close();
			SmartBrowserView view = SmartBrowserView.getInstance(true);
			// An empty list opens no tab, so get(0) is never reached on it.
			if (view != null && !documents.isEmpty()) {
				view.openTab(getTabName(documents.get(0).getDocumentType()));
			}
		});
	}

	/** The text of the popups: the one document's title, or how many there are. */
	static void createContent(Composite parent, List<Document> documents) {
		parent.setLayout(new GridLayout(1, false));
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Any other size, zero included, takes the count branch; for example, three documents pass
		// 3 to the multiple-items format.
		if (documents.size() == 1) {
			Document document = documents.get(0);
			// A notification message may have no title, in which case its contents are shown
			// instead.
			String text = document.getTitle() != null ? document.getTitle() : document.getMessageContents();
			label.setText(String.format(Messages.ui_view_Popup_STRING_FORMAT_CONTENT_SINGLE, text));
		} else {
			label.setText(String.format(Messages.ui_view_Popup_STRING_FORMAT_CONTENT_MULTIPLE, documents.size()));
		}
	}

	/**
	 * UM, TU, AN and TN documents map to their own tabs; every other type goes to the notification
	 * tab.
	 */
	private static String getTabName(Document.DocumentType type) {
		switch (type) {
		case DTYPE_UM: return Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBUM;
		case DTYPE_TU: return Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBTU;
		case DTYPE_AN: return Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBAN;
		case DTYPE_TN: return Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBTN;
		default: return Messages.ui_view_SmartBrowserView_STRING_LABEL_NOTIFICATION;
		}
	}
}

/*
 * JFace action that removes all read documents from the owning SmartBrowserView, but only after
 * the user confirms in a dialog. The constructor sets a localized label and tooltip and loads the
 * icon from the plug-in bundle.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Provides remove all read documents action. The class inherits from first class Action.
 * class ActionVRemoveAllRead 
 */
public class ActionVRemoveAllRead extends Action {
	private static final String ACTION_NAME = Messages.ui_actions_ActionVRemoveAllRead_ACTION_NAME;	
	private static final String ACTION_TOOLTIP_MESSAGE = Messages.ui_actions_ActionVRemoveAllRead_ACTION_TOOLTIP_MESSAGE;
	private static final String ACTION_IMAGE_PATH = "icons/remove_all_read.gif";
	/**
	 * Owning view. run uses it both for the dialog's parent shell and for the actionRemoveAllRead
	 * call, so it must not be null when run fires.
	 */
	private SmartBrowserView parent;
	
	/**
	 * Constructor
	 * @param view
	 */
	public ActionVRemoveAllRead(SmartBrowserView view) {
		parent = view;
		// Set the text for the action
		this.setText(ACTION_NAME);

		// Set the tooltip text
		this.setToolTipText(ACTION_TOOLTIP_MESSAGE);

		// Set the icon
		this.setImageDescriptor(getImageDescriptor(ACTION_IMAGE_PATH));
	}
	
	/**
	 * Builds the icon URL by resolving path against the bundle entry URL for the empty path. If
	 * the bundle or entry is absent, or the URL is malformed and the exception is logged, null is
	 * passed to createFromURL.
	 */
	private ImageDescriptor getImageDescriptor(String path) {
		URL iconURL = null;
		try {
			Bundle bundle = Activator.getDefault().getBundle();
			if (bundle != null) {
				URL pluginLocation = bundle.getEntry("");
				if (pluginLocation != null) {
					iconURL = new URL(pluginLocation, path);
				}
			}
		} catch (MalformedURLException e) {
			Activator.logException(e);
		}
		return ImageDescriptor.createFromURL(iconURL);
	}

	/* 
	 * Run Remove all read documents
	 */
	public void run() {
		// Only an OK answer (true) reaches the view, and any other answer returns without changes.
		if (MessageDialog.openConfirm(parent.getViewSite().getShell(), Messages.ui_view_NotificationComposite_STRING_DIALOG_TITLE, 
				Messages.ui_view_NotificationComposite_STRING_DIALOG_REMOVEALLREAD_CONTENT)) {
			parent.actionRemoveAllRead();
		} 
	}
}

/*
 * Action for SmartBrowserView that calls actionMarkAllMessagesAsRead when run; label and tooltip
 * come from Messages and the icon from a path inside the plugin bundle.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * メッセージ全てを既読にする
 */
public class ActionVMarkAllMessagesAsRead extends Action {
	private final static  String ACTION_NAME							= Messages.ui_actions_ActionVMarkAllMessagesAsRead_ACTION_NAME;
	private final static  String ACTION_TOOLTIP_MESSAGE	= Messages.ui_actions_ActionVMarkAllMessagesAsRead_ACTION_TOOLTIP_MESSAGE;

	private static final String	ACTION_IMAGE_PATH = "icons/mark_all_read.gif"; //$NON-NLS-1$

	private SmartBrowserView parent;

	public ActionVMarkAllMessagesAsRead(SmartBrowserView view) {
		this.parent = view;
		this.setText(ACTION_NAME);
		this.setToolTipText(ACTION_TOOLTIP_MESSAGE);
		this.setImageDescriptor(getImageDescriptor(ACTION_IMAGE_PATH));
	}

	private ImageDescriptor getImageDescriptor(String path) {
		URL iconURL = null;
		try {
			Bundle bundle = Activator.getDefault().getBundle();
			// Each null check leaves iconURL null instead of failing, so a missing bundle or root
			// entry still yields an action, just with JFace's missing-image descriptor.
			if (bundle != null) {
				URL pluginRootEntry = bundle.getEntry(""); //$NON-NLS-1$
				if (pluginRootEntry != null) {
					// Resolves the relative icon path against the bundle root URL returned by
					// getEntry with an empty path.
					iconURL = new URL(pluginRootEntry, path);
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL is logged through the plugin activator and likewise leaves iconURL
			// null.
			Activator.logException(e);
		}
		return ImageDescriptor.createFromURL(iconURL);
	}

	@Override
	public void run() {
		this.parent.actionMarkAllMessagesAsRead();
	}
}

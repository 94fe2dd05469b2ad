/*
 * Action for SmartBrowserView that calls actionDoNotShowAgain when run, using one Messages string
 * as both label and tooltip; the caller's style argument sets the button kind, such as a check
 * box.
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
 * 次回から表示しない
 */
public class ActionVDoNotShowAgain extends Action {
	private final static  String STRING_ACTION_NAME = Messages.ui_actions_ActionVDoNotShowAgain_STRING_ACTION_NAME;

	private static final String	PATH_ACTIONIMAGE = "icons/do_not_show_again.png"; //$NON-NLS-1$

	private SmartBrowserView parent;

	public ActionVDoNotShowAgain(SmartBrowserView view, int style) {
		// The style constructor needs a text, so an empty one is passed and the real label is set
		// right after.
		super("", style); //$NON-NLS-1$
		this.parent = view;
		this.setText(STRING_ACTION_NAME);
		this.setToolTipText(STRING_ACTION_NAME);
		this.setImageDescriptor(getImageDescriptor(PATH_ACTIONIMAGE));
	}

	private ImageDescriptor getImageDescriptor(String path) {
		URL iconURL = null;
		try {
			Bundle bundle = Activator.getDefault().getBundle();
			if (bundle != null) {
				// An empty path gives the bundle root, against which the icon path is resolved; a
				// missing bundle or root leaves the URL null, and JFace then returns its
				// missing-image descriptor.
				URL pluginRootEntry = bundle.getEntry(""); //$NON-NLS-1$
				if (pluginRootEntry != null) {
					iconURL = new URL(pluginRootEntry, path);
				}
			}
		} catch (MalformedURLException e) {
			Activator.logException(e);
		}
		return ImageDescriptor.createFromURL(iconURL);
	}

	@Override
	public void run() {
		this.parent.actionDoNotShowAgain();
	}
}

/*
 * Action for SmartBrowserView that calls actionReapplyFilter when run, labelled and tooltipped
 * from Messages, with an icon looked up in the plugin bundle.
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
 * フィルター再適用ボタン
 */
public class ActionVReapplyFilter extends Action {
	private final static String STRING_ACTION		= Messages.ui_actions_ActionVReapplyFilter_ACTION_NAME;
	private final static String STRING_ACTIONTIP	= Messages.ui_actions_ActionVReapplyFilter_ACTION_TOOLTIP_MESSAGE;

	private static final String	PATH_ACTIONIMAGE = "icons/filter_apply.png"; //$NON-NLS-1$

	private SmartBrowserView parent;

	public ActionVReapplyFilter(SmartBrowserView view) {
		this.parent = view;
		this.setText(STRING_ACTION);
		this.setToolTipText(STRING_ACTIONTIP);
		this.setImageDescriptor(getImageDescriptor(PATH_ACTIONIMAGE));
	}

	private ImageDescriptor getImageDescriptor(String path) {
		URL iconURL = null;
		try {
			Bundle bundle = Activator.getDefault().getBundle();
			// A null bundle or null root entry skips URL creation, leaving iconURL null.
			if (bundle != null) {
				URL pluginRootEntry = bundle.getEntry(""); //$NON-NLS-1$
				if (pluginRootEntry != null) {
					// The relative path is resolved against the bundle root, so the icon file is
					// read from inside the plugin.
					iconURL = new URL(pluginRootEntry, path);
				}
			}
		} catch (MalformedURLException e) {
			Activator.logException(e);
		}
		// For a null URL JFace returns its missing-image descriptor, so the constructor still sets
		// an image descriptor.
		return ImageDescriptor.createFromURL(iconURL);
	}

	@Override
	public void run() {
		this.parent.actionReapplyFilter();
	}
}

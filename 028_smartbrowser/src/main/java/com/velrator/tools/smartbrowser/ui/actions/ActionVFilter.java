/*
 * Action for SmartBrowserView that calls actionFilter when run, with label and tooltip from
 * Messages and an icon loaded from the plugin bundle.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * フィルター
 */
public class ActionVFilter extends Action {
	private final static  String STRING_ACTION     = Messages.ui_actions_ActionVFilter_STRING_ACTION;
	private final static  String STRING_ACTIONTIP = Messages.ui_actions_ActionVFilter_STRING_ACTIONTIP;

	private static final String	PATH_ACTIONIMAGE = "icons/filter_history.gif"; //$NON-NLS-1$

	private SmartBrowserView parent;

	public ActionVFilter(SmartBrowserView view) {
		this.parent = view;
		this.setText(STRING_ACTION);
		this.setToolTipText(STRING_ACTIONTIP);
		this.setImageDescriptor(getImageDescriptor(PATH_ACTIONIMAGE));
	}

	private ImageDescriptor getImageDescriptor(String path) {
		URL icouURL = null;
		try {
			// The icon path is resolved against the bundle root URL; if getEntry returns null, the
			// URL constructor parses the path alone, finds no protocol and throws
			// MalformedURLException, whose trace is printed.
			URL pluginRootEntry = Activator.getDefault().getBundle().getEntry(""); //$NON-NLS-1$
			icouURL = new URL(pluginRootEntry, path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A null URL here makes JFace return its missing-image descriptor.
		return ImageDescriptor.createFromURL(icouURL);
	}

	@Override
	public void run() {
		this.parent.actionFilter();
	}
}

/*
 * JFace action that forwards to the owning SmartBrowserView's actionSelectDevice when run, with no
 * confirmation step. The constructor sets a localized label and tooltip and loads a PNG icon from
 * the plug-in bundle.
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
 * Provides select device action. The class inherits from first class Action.
 * class ActionVSelectDevice 
 */
public class ActionVSelectDevice extends Action {
	private static final String STRING_ACTION = Messages.ui_actions_ActionVSelectDevice_ACTION_NAME;
	private static final String STRING_ACTIONTIP = Messages.ui_actions_ActionVSelectDevice_ACTION_TOOLTIP_MESSAGE;
	private static final String PATH_ACTIONIMAGE = "icons/select_device.png";
	/**
	 * View whose actionSelectDevice is invoked on every run, so it must be non-null by then.
	 */
	private SmartBrowserView parent;

	/**
	 * Constructor
	 * @param view
	 */
	public ActionVSelectDevice(SmartBrowserView view) {
		parent = view;
		// Set the text for the action
		this.setText(STRING_ACTION);

		// Set the tooltip text
		this.setToolTipText(STRING_ACTIONTIP);

		// Set the icon
		this.setImageDescriptor(getImageDescriptor(PATH_ACTIONIMAGE));
	}
	
	/**
	 * Resolves path relative to the bundle entry URL for the empty path. A missing bundle or
	 * entry, or a malformed URL (logged), leaves iconURL null for createFromURL.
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

	/**
	 * Delegates straight to the view, so any device choice or dialog happens there.
	 */
	public void run() {
		parent.actionSelectDevice();
	}
}

package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import org.eclipse.jface.action.Action;

/**
 * Provides setting action. The class inherits from first class Action.
 * class ActionVSetting 
 */
public class ActionVSetting extends Action {
	/**
	 * Only the text is set. This action gets no tooltip and no icon.
	 */
	private static final String STRING_ACTION = Messages.ui_actions_ActionVSetting_STRING_ACTION;
	private SmartBrowserView parent;

	/**
	 * Constructor
	 * @param view
	 */
	public ActionVSetting(SmartBrowserView view) {
		parent = view;
		// Set the text for the action
		this.setText(STRING_ACTION);
	}

	/**
	 * Delegates directly to the view with no confirmation.
	 */
	public void run() {
		parent.actionSetting();
	}
}

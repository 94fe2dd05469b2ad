/*
 * Action whose run delegates straight to SmartBrowserView.actionCopyInternalFolder; it has no icon
 * or tooltip, only a label from Messages, and keeps no state besides the view reference.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;

import org.eclipse.jface.action.Action;

/**
 * 内部フォルダ名コピー
 */
public class ActionVCopyInternalFolder extends Action {
	private static final String STRING_ACTION = Messages.ui_actions_ActionVCopyInternalFolder_STRING_ACTION;

	private SmartBrowserView parent;

	/**
	 * コンストラクタ
	 * @param view ハブクラス
	 */
	public ActionVCopyInternalFolder(SmartBrowserView view) {
		this.parent = view;
		this.setText(STRING_ACTION);
	}

	@Override
	public void run() {
		this.parent.actionCopyInternalFolder();
	}
}

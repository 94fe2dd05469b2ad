/*
 * Action that passes the DocComposite's selected Document to actionSampleCode_openBrowser, with
 * its label taken from Messages.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.view.DocComposite;

import org.eclipse.jface.action.Action;

/**
 * ドキュメントコンポジットのドキュメントテーブルアイテムの
 * サンプルコードダウンロードサイトをブラウザで開く
 */
public class ActionCSampleCode extends Action {
	private final static String STRING_ACTION = Messages.ui_actions_ActionCSampleCode_STRING_ACTION;

	private DocComposite parent;

	public ActionCSampleCode(DocComposite composite) {
		this.parent = composite;
		this.setText(STRING_ACTION);
	}

	@Override
	public void run() {
		Document doc;
		doc = this.parent.getSelectedDocument();
		// Without a selected document there is nothing to pass on, so the click is silently
		// ignored.
		if (doc != null) {
			this.parent.actionSampleCode_openBrowser(doc);
		}
	}
}

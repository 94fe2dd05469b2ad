/*
 * Action labelled from Messages that asks its DocComposite for the selected Document and passes it
 * to actionOpenDoc.
 */
package com.velrator.tools.smartbrowser.ui.actions;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.view.DocComposite;

import org.eclipse.jface.action.Action;

/**
 * ドキュメントコンポジットのドキュメントテーブルアイテムを開く
 */
public class ActionCOpenDoc extends Action {
	private final static String STRING_ACTION = Messages.ui_actions_ActionCOpenDoc_STRING_ACTION;

	private DocComposite parent;

	public ActionCOpenDoc(DocComposite composite) {
		this.parent = composite;
		this.setText(STRING_ACTION);
	}

	@Override
	public void run() {
		Document doc;
		doc = this.parent.getSelectedDocument();
		// A null selection means no table item is chosen, so run does nothing.
		if (doc != null) {
			this.parent.actionOpenDoc(doc);
		}
	}
}

/*
 * Holds the current Document list for one document type and notifies the registered
 * IDocumentListMakeListener objects of each batch added or removed. Replacing the list, with new
 * Documents or with the list loaded from the preference store, first removes any old entries as
 * one batch (dataRemoved) and then adds the new batch (dataAdded). The document type selects the
 * preference key used by saveDocumentList and resumeDocumentList.
 */
package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayConstants;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayStore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

/**
 * 文書リストの管理クラス.
 * @see Document
 */
public class DocListManager {

	/** 文書リスト. */
	private ArrayList<Document> documentList;

	/** 文書種別. */
	private Document.DocumentType documentType;

	/** 文書リスト生成のリスナーリスト. */
	private ListenerList documentListMakeListenerList;

	/**
	 * コンストラクター
	 * @param docType 文書種別
	 */
	public DocListManager(Document.DocumentType docType) {
		this.documentType = docType;
		documentList = new ArrayList<Document>(20);

		documentListMakeListenerList = new ListenerList();
	}

	/**
	 * 文書リスト生成のリスナーリストを追加.
	 * @param listener 文書リスト生成のリスナー
	 */
	public void addDocumentListMakeListener(IDocumentListMakeListener listener) {
		documentListMakeListenerList.add(listener);
	}

	/**
	 * 文書リスト生成のリスナーリストを削除.
	 * @param listener 文書リスト生成のリスナー
	 */
	public void removeDocumentListMakeListener(IDocumentListMakeListener listener) {
		documentListMakeListenerList.remove(listener);
	}

	/**
	 * 各文書の取得.
	 * @return 文書リスト
	 */
	public ArrayList<Document> getDocumentList() {
		// Returns the live internal list, so changes made through it bypass the listeners.
		return documentList;
	}

	/**
	 * 文書リストの内容の追加.
	 * @param docs 文書リスト
	 */
	private void addToDocumentList(List<Document> docs) {

		// Listeners are notified after the list has changed, and each receives the same batch that
		// was added.
		documentList.addAll(docs);

		// 文書リストの生成の状況通知
		Object[] listeners = documentListMakeListenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			IDocumentListMakeListener listener = (IDocumentListMakeListener)listeners[i];
			listener.dataAdded(docs);
		}
	}

	/**
	 * 文書リストの内容の削除.
	 * @param docs 文書リスト
	 */
	private void removeFromDocumentList(List<Document> docs) {
		// removeAll drops every element that equals any Document in docs.
		documentList.removeAll(docs);

		// 文書リストの生成の状況通知
		Object[] listeners = documentListMakeListenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			IDocumentListMakeListener listener = (IDocumentListMakeListener)listeners[i];
			listener.dataRemoved(docs);
		}
	}

	/**
	 * 文書リストの初期化処理.
	 * 引数無し版
	 */
	public void initializeDocumentList() {
		if (!this.getDocumentList().isEmpty()) {
			// A copy is passed because removing the list from itself would leave the listeners
			// holding an emptied list instead of the removed Documents.
			ArrayList<Document> oldDocs = new ArrayList<Document>(getDocumentList());
			this.removeFromDocumentList(oldDocs);
		}
	}

	/**
	 * 文書リストの更新処理.
	 * @param newDocs 更新後の文書リスト
	 */
	public void updateDocumentList(List<Document> newDocs) {

		// 既存の文書リストが存在する場合, 文書リストの削除
		if (!this.getDocumentList().isEmpty()) {
			List<Document> oldDocs = new ArrayList<Document>(getDocumentList());
			this.removeFromDocumentList(oldDocs);
		}
		// newDocs is added even when empty, so listeners still get a dataAdded call.
		this.addToDocumentList(newDocs);
	}

	/**
	 * 文書リストの保存処理.
	 * @throws SBCoreException 例外
	 */
	public void saveDocumentList() throws SBCoreException {
		CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
		String prefsKeyDocListType = CurrentDisplayConstants.getPreferenceKeyDocListType(documentType);
		currentDisplayStore.saveDocumentList(prefsKeyDocListType, getDocumentList());
	}

	/**
	 * 文書リストの前回表示処理.
	 * @throws SBCoreException 例外
	 */
	public void resumeDocumentList() throws SBCoreException {
		CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
		String prefsKeyDocListType = CurrentDisplayConstants.getPreferenceKeyDocListType(documentType);
		// The loaded entries are copied before the old list is cleared, then added as one batch.
		ArrayList<Document> newDocs = new ArrayList<Document>(currentDisplayStore.loadDocumentList(prefsKeyDocListType));

		// 既存の文書リストが存在する場合, 文書リストの削除
		if (!this.getDocumentList().isEmpty()) {
			ArrayList<Document> oldDocs = new ArrayList<Document>(getDocumentList());
			this.removeFromDocumentList(oldDocs);
		}
		this.addToDocumentList(newDocs);
	}
}

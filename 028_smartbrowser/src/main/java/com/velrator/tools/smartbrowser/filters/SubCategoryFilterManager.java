/*
 * Keeps the user's selected document subcategories for a filter and gathers the sorted, distinct
 * subcategories of a set of documents as candidates. The selection starts null, meaning no filter,
 * and saveFilter and resumeFilter move it to and from a CurrentFilterStore by document type, with
 * the store built from the current isExternal flag. getFilterConditionList builds the candidate
 * list once from the documents it receives and returns the same cached object until
 * initializeFilter disposes it.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ドキュメントのサブカテゴリに対するフィルタ条件の管理クラス
 */
public class SubCategoryFilterManager {

	/**
	 * フィルタの設定項目を保持するためのクラス
	 */
	public static class SubCategoryFilterConditionList {

		/**
		 * Distinct subcategory names, kept sorted; null after dispose.
		 */
		private List<String> listAllSubCategoryInfo;

		/**
		 * コンストラクタ.
		 *
		 * @param docs 検出されたドキュメントのリスト
		 */
		public SubCategoryFilterConditionList(List<Document> docs) {
			// Initial capacity is 20; the list still grows past that as needed.
			this.listAllSubCategoryInfo = new ArrayList<String>(20);
			for(Document doc : docs) {
				// Each document adds at most one subcategory; for example, subcategories "b",
				// null, "a", "b" give ["a", "b"].
				addCondition(this.listAllSubCategoryInfo, doc.getDocTypeSub());
			}
		}

		/**
		 * Skips null and already-present values, and sorts only when a new value is added.
		 */
		private void addCondition(List<String> conditionList, String info) {
			if (info != null && !conditionList.contains(info)) {
				conditionList.add(info);
				Collections.sort(conditionList);
			}
		}

		/**
		 * 全サブカテゴリーを取得します。
		 *
		 * @return 設定に存在する全サブカテゴリー
		 */
		public List<String> getAllSubCategoryList() {
			// Returns the internal list itself, so any change the caller makes alters the cached
			// candidates.
			return this.listAllSubCategoryInfo;
		}

		/**
		 * このフィルター条件リストを無効化します。
		 * 以降、このオブジェクトのメソッドを呼ぶ際の動作は未定義のものとなります。
		 */
		public void dispose() {
			listAllSubCategoryInfo = null;
		}
	}

	private SubCategoryFilterConditionList filterConditionList;
	/** 選択中のサブカテゴリ一覧 */
	private List<String> listSelectedSubCategoryInfo;
	/** 外部設定かどうかを表すフラグ. */
	private boolean isExternal;

	/**
	 * コンストラクタ
	 */
	public SubCategoryFilterManager(boolean isExternal) {
		this.initializeFilter();
		this.isExternal = isExternal;
	}

	/**
	 * フィルタマネージャの初期化
	 */
	public void initializeFilter() {
		this.listSelectedSubCategoryInfo = null;

		// Dropping the cache makes the next getFilterConditionList call rebuild it from fresh
		// documents.
		if(this.filterConditionList != null) {
			this.filterConditionList.dispose();
			this.filterConditionList = null;
		}
	}

	/**
	 * フィルタの選択状態を保存します。
	 *
	 * @param docType 保存対象のドキュメントの種類
	 * @throws SBCoreException
	 */
	public void saveFilter(Document.DocumentType docType) throws SBCoreException {
		// A new store on each call means a setExternal change applies from the next save or
		// resume.
		CurrentFilterStore currentFilterStore = new CurrentFilterStore(this.isExternal);
		currentFilterStore.saveFilterSelectedSubCategoryInfo(docType, this.listSelectedSubCategoryInfo);
	}

	/**
	 * フィルタの選択状態を復元します。
	 *
	 * @param docType 復元対象のドキュメントの種類
	 * @throws SBCoreException
	 */
	public void resumeFilter(Document.DocumentType docType) throws SBCoreException {
		CurrentFilterStore currentFilterStore = new CurrentFilterStore(this.isExternal);
		// The loaded list is kept as returned, with no defensive copy.
		this.listSelectedSubCategoryInfo = currentFilterStore.loadFilterSelectedSubCategoryInfo(docType);
	}

	/**
	 * フィルタ条件のリストを取得します。
	 *
	 * @param docs 検出されたドキュメント
	 * @return ダイアログに表示される各条件
	 */
	public SubCategoryFilterConditionList getFilterConditionList(List<Document> docs) {
		if(this.filterConditionList == null) {
			this.filterConditionList = new SubCategoryFilterConditionList(docs);
		}
		return this.filterConditionList;
	}

	/**
	 * 選択中のサブカテゴリ一覧を取得します。
	 *
	 * @return 選択中のサブカテゴリ一覧
	 */
	public List<String> getSelectedSubCategoryInfoList() {
		return this.listSelectedSubCategoryInfo;
	}

	/**
	 * 選択サブカテゴリのリストを設定します。
	 *
	 * @param list 設定したい選択サブカテゴリ
	 */
	public void setSelectedSubCategoryInfoList(List<String> list) {
		if (list == null) {
			this.listSelectedSubCategoryInfo = null;
		} else {
			if (this.listSelectedSubCategoryInfo == null) {
				this.listSelectedSubCategoryInfo = new ArrayList<String>();
			}
			// Copying first keeps this correct when list is the field itself, since clear would
			// otherwise empty the source before addAll.
			List<String> copy = new ArrayList<String>(list);
			this.listSelectedSubCategoryInfo.clear();
			this.listSelectedSubCategoryInfo.addAll(copy);
		}
	}

	/**
	 * 外部設定かどうか設定します。
	 *
	 * @param isExternal trueは外部設定
	 */
	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	/**
	 * 空かどうかを返します。
	 *
	 * @return 空ならtrue
	 */
	public boolean isEmpty() {
		// An empty but non-null selection is not empty here; only null counts.
		if (this.listSelectedSubCategoryInfo == null) {
			return true;
		}
		return false;
	}

}

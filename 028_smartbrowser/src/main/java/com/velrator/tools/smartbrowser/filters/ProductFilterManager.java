/*
 * Keeps the user's selected product names for a document filter and builds the sorted,
 * duplicate-free list of product names found in a set of documents. A null selection means no
 * filter, which isEmpty reports as true. saveFilter and resumeFilter pass that selection to and
 * from a CurrentFilterStore, keyed by document type and built with the isExternal flag. The
 * candidate list is built on the first getFilterConditionList call and cached, so documents passed
 * on later calls are ignored until initializeFilter disposes it.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 製品名に対するフィルタ条件の管理クラス
 */
public class ProductFilterManager {

	/**
	 * フィルタの設定項目を保持するためのクラス
	 */
	public static class ProductFilterConditionList {
		/**
		 * Product names merged from every document, kept sorted and without duplicates; null after
		 * dispose.
		 */
		private List<String> allProductInfoList;

		/**
		 * コンストラクタ.
		 * 存在する製品名を、引数のドキュメント内から探索する
		 *
		 * @param docs 検出されたドキュメント
		 */
		public ProductFilterConditionList(List<Document> docs) {
			allProductInfoList = new ArrayList<String>();
			// A document whose product list is null adds nothing; for example, documents with [B,
			// A] and [A, C] give [A, B, C].
			for(Document doc : docs){
				addCondition(allProductInfoList, doc.getProductInfoList());
			}
		}

		/**
		 * Adds only names not yet present, using a linear contains scan, then re-sorts the whole
		 * list in natural String order after each document.
		 */
		private void addCondition(List<String> conditionList, List<String> productInfo) {
			if (productInfo != null) {
				for (String product : productInfo){
					if (!conditionList.contains(product)) {
						conditionList.add(product);
					}
				}
				// ソート
				Collections.sort(conditionList);
			}
		}

		/**
		 * 全製品名を取得します。
		 *
		 * @return 設定に存在する全製品名
		 */
		public List<String> getAllProductList() {
			// The copy lets callers change the returned list without altering the cached
			// candidates.
			return new ArrayList<String>(allProductInfoList);
		}

		/**
		 * このフィルター条件リストを無効化します。
		 * 以降、このオブジェクトのメソッドを呼ぶ際の動作は未定義のものとなります。
		 */
		public void dispose() {
			allProductInfoList = null;
		}
	}

	/** 全製品一覧 */
	private ProductFilterConditionList filterConditionList;
	/** 選択中の製品一覧 */
	private List<String> selectedProductInfoList;
	/** 外部設定かどうかを表すフラグ. */
	private boolean isExternal;

	/**
	 * コンストラクタ.
	 */
	public ProductFilterManager(boolean isExternal) {
		// initializeFilter leaves both fields null here; it never touches isExternal, which is
		// assigned afterwards.
		this.initializeFilter();
		this.isExternal = isExternal;
	}

	/**
	 * 初期化
	 */
	public void initializeFilter() {
		selectedProductInfoList = null;

		// The cached candidates are dropped so that the next getFilterConditionList call rebuilds
		// them from the documents it is given.
		if(filterConditionList != null) {
			filterConditionList.dispose();
			filterConditionList = null;
		}
	}

	/**
	 * フィルタの選択状態を保存します。
	 *
	 * @param docType 保存対象のドキュメントの種類
	 * @throws SBCoreException
	 */
	public void saveFilter(Document.DocumentType docType) throws SBCoreException {
		// A new store is made on every call with the current flag, so a setExternal change applies
		// to the next save or resume.
		CurrentFilterStore currentFilterStore = new CurrentFilterStore(this.isExternal);
		currentFilterStore.saveFilterSelectedProductInfos(docType, this.selectedProductInfoList);
	}

	/**
	 * フィルタの選択状態を復元します。
	 *
	 * @param docType 復元対象のドキュメントの種類
	 * @throws SBCoreException
	 */
	public void resumeFilter(Document.DocumentType docType) throws SBCoreException {
		CurrentFilterStore currentFilterStore = new CurrentFilterStore(this.isExternal);
		// The loaded list is stored as returned, without the copy that setSelectedProductInfoList
		// makes.
		this.selectedProductInfoList = currentFilterStore.loadFilterSelectedProductInfos(docType);
	}

	/**
	 * フィルタ条件のリストを取得します。
	 *
	 * @param docs 検出されたドキュメント
	 * @return ダイアログに表示される各条件
	 */
	public ProductFilterConditionList getFilterConditionList(List<Document> docs) {
		// The documents are read only when nothing is cached.
		if(this.filterConditionList == null) {
			this.filterConditionList = new ProductFilterConditionList(docs);
		}
		return this.filterConditionList;
	}

	/**
	 * 現在選択されている製品リストを取得します。
	 *
	 * @return 選択中の製品一覧
	 */
	public List<String> getSelectedProductInfoList() {
		return this.selectedProductInfoList;
	}

	/**
	 * 選択製品のリストを設定します。
	 *
	 * @param list 設定したい選択製品のリスト
	 */
	public void setSelectedProductInfoList(List<String> list) {
		if (list == null) {
			this.selectedProductInfoList = null;
		} else {
			if (this.selectedProductInfoList == null) {
				this.selectedProductInfoList = new ArrayList<String>();
			}
			// Copying before clear keeps this correct when list is the field itself, since
			// clearing first would empty the source before addAll.
			List<String> copy = new ArrayList<String>(list);
			this.selectedProductInfoList.clear();
			this.selectedProductInfoList.addAll(copy);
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
		// Only null counts as empty, so an empty list passed to setSelectedProductInfoList makes
		// this return false.
		if (this.selectedProductInfoList == null) {
			return true;
		}
		return false;
	}

}

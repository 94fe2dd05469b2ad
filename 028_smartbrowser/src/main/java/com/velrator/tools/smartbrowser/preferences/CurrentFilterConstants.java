package com.velrator.tools.smartbrowser.preferences;

/**
 * フィルタ関連の復元情報のキー文字列などを定義しています。
 * 共通の文字列はここで定義し、各復元情報の項目ごとの個別の文字列は専用のクラスで定義します。
 *
 */
public class CurrentFilterConstants {

	// ----------- フィルタ情報 -----------
	/** フィルタ情報用キーのフォーマット */
	protected static final String FORMAT_KEY_CURRENT_DOCLIST_FILTER = "%s.Filter.%s";
	/** フィルタ情報用キーのフォーマット(外部連携用)  */
	protected static final String FORMAT_KEY_CURRENT_DOCLIST_FILTER_EXTERNAL = "%s.Filter.External.%s";

	// ----------------------------------------
	// ドキュメント一覧用フィルタ情報のキー値
	// ----------------------------------------
	/** キーワード(タイトル)用フィルタのキー値 */
	protected static final String DOCLIST_FILTER_KEYTITLE = "KeywordTitle";
	/** ドキュメント番号(ユーザ指定)フィルタのキー値 */
	protected static final String DOCLIST_FILTER_DOCNO_USER = "UserSelectedDocumentNo";
	/** ドキュメント番号(ツール自動絞り込み)フィルタのキー値 */
	protected static final String DOCLIST_FILTER_DOCNO_TOOL = "ToolSelectedDocumentNo";
	/** ドキュメント番号用フィルタのキー値 */
	protected static final String DOCLIST_FILTER_DOCNO = "SelectedDocumentNo";
	/** サンプルコード用フィルタのキー値 */
	protected static final String DOCLIST_FILTER_SMP = "SelectedSampleCode";
	/** Application NotesのFunctionフィルタのキー値 */
	protected static final String DOCLIST_FILTER_FUNC = "SelectedANFunc";
	/** Application NotesのFunctionフィルタの情報のキー値 */
	protected static final String DOCLIST_FILTER_FUNC_INFOS = "SelectedANFunc.Info";
	/** Application NotesのApplicationフィルタのキー値 */
	protected static final String DOCLIST_FILTER_APP = "SelectedANApp";
	/** Application NotesのApplicationフィルタの情報のキー値 */
	protected static final String DOCLIST_FILTER_APP_INFOS = "SelectedANApp.Info";
	/** カウント数値の設定キー値のフォーマット文字列 */
	protected static final String FORMAT_DOCLIST_FILTER_INFOS_COUNT = "%s.Count";
	/** Subcategoryフィルタのキー値 */
	protected static final String DOCLIST_FILTER_SUBCATEGORY = "SelectedSubCategory";
	/** Subcategoryフィルタの情報のキー値 */
	protected static final String DOCLIST_FILTER_SUBCATEGORY_INFOS = "SelectedSubCategory.Info";

	// ---------- Issue Dateフィルタ用キー値 -----------
	/** Issue Date */
	protected static final String DOCLIST_FILTER_ISSUEDATE = "IssueDate";
	/** Issue DateのComparison Type */
	protected static final String DOCLIST_FILTER_ISSUEDATE_CMPTYPE = "IssueDate.ComparisonType";

	// ---------- Refine Filter Product用キー値 -----------
	/** Product */
	protected static final String DOCLIST_FILTER_PRODUCT = "SelectedProduct";
	/** Productの情報 */
	protected static final String DOCLIST_FILTER_PRODUCT_INFOS = "SelectedProduct.Info";

}

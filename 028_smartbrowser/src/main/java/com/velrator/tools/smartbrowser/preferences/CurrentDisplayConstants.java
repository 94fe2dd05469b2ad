/*
 * Gathers the preference key strings used to save and restore the document list screen. It holds
 * shared keys for the target MCU, the region, the update date and the list version, along with the
 * field names for each stored document and for its action list. Format patterns join a prefix
 * either with a count suffix or with a zero-padded three-digit index and a field name.
 * DOCLIST_LATEST_VERSION holds the current list version code, 1. The class has no state, and its
 * one piece of behaviour is the static method that derives the per-type key prefix from a document
 * type.
 */
package com.velrator.tools.smartbrowser.preferences;

import com.velrator.tools.smartbrowser.docs.Document;

/**
 * ドキュメント一覧画面の復元情報のキー文字列などを定義しています。
 * 共通の文字列はここで定義し、各復元情報の項目ごとの個別の文字列は専用のクラスで定義します。
 *
 */
public class CurrentDisplayConstants {

	// ----------- 共通部 -----------
	/** ターゲットMCUのファミリ名のキー値 */
	protected static final String KEY_CURRENT_TARGETMCU_FAMILY = "Current.TargetMcu.Family";
	/** ターゲットMCUのグループ名のキー値 */
	protected static final String KEY_CURRENT_TARGETMCU_GROUP = "Current.TargetMcu.Group";
	/** ターゲットMCUのデバイス名のキー値 */
	protected static final String KEY_CURRENT_TARGETMCU_DEVICE = "Current.TargetMcu.Device";
	/** 地域コードのキー値 */
	protected static final String KEY_CURRENT_REGION = "Current.Region";
	/** 更新日のキー値 */
	protected static final String KEY_CURRENT_DATE = "Current.UpdateDate";
	/** ドキュメント一覧のバージョン番号のキー値 */
	protected static final String KEY_CURRENT_DOCLIST_VERSION = "Current.DocListVersion";
	/** ドキュメント一覧の現在のバージョンコード値 */
	public static final int DOCLIST_LATEST_VERSION = 1;

	// ----------- ドキュメント一覧部 -----------
	/** Application Notes の開始文字列 */
	public static final String KEY_CURRENT_DOCLIST_AN = "Current.DocList.AN";

	/** ドキュメント一覧用当キー値のヘッダ部分 */
	protected static final String KEY_CURRENT_DOCLIST = "Current.DocList.";

	// ---------- ドキュメント一覧用プリファレンステーブル制御用 -----------
	/** カウント数値の設定キー値のフォーマット文字列 */
	protected static final String FORMAT_KEY_COUNT = "%s.Count";

	// ----------------------------------------
	// ドキュメント一覧用ドキュメント情報のキー値
	// ----------------------------------------

	/** ドキュメントアイテム用キー値：選択肢選択状態 */
	protected static final String DOCLIST_DOC_ISEXECUTED = "IsExecuted";
	/** ドキュメントアイテム用キー値：ProviderId */
	protected static final String DOCLIST_DOC_PROVIDERID = "ProviderId";
	/** ドキュメントアイテム用キー値：ReceivedDate */
	protected static final String DOCLIST_DOC_RECEIVEDDATE= "ReceivedDate";
	/** ドキュメントアイテム用キー値：CategoryId */
	protected static final String DOCLIST_DOC_CATEGORYID = "CategoryId";
	/** ドキュメントアイテム用キー値：MessageId */
	protected static final String DOCLIST_DOC_MESSAGEID = "MessageId";
	/** ドキュメントアイテム用キー値：MessageContents */
	protected static final String DOCLIST_DOC_MESSAGECONTENTS = "MessageContents";
	/** ドキュメントアイテム用キー値：MessageActions */
	protected static final String DOCLIST_DOC_MESSAGEACTIONS = "MessageActions";

	// ----------------------------------------
	// ドキュメント一覧用アクションリスト情報のキー値
	// ----------------------------------------

	/** アクションリスト用キー文字列のフォーマット */
	protected static final String FORMAT_KEY_CURRENT_ACTIONLIST_COUNT= "%s.Count";
	/** アクションリスト用キー文字列のフォーマット */
	protected static final String FORMAT_KEY_CURRENT_ACTIONLIST_ACTION_ITEM = "%s.Action%03d.%s";

	// ---------- アクションリスト用項目 -----------
	/** アクションリスト用キー値：アクションID */
	protected static final String ACTIONLIST_ACTION_ID = "ActionId";
	/** アクションリスト用キー値：アクション表示名 */
	protected static final String ACTIONLIST_ACTION_NAME = "ActionName";
	/** アクションリスト用キー値：アクションパラメータ */
	protected static final String ACTIONLIST_ACTION_PARAMS = "ActionParams";

	// ----------------------------------------
	// ドキュメント一覧用プリファレンステーブル情報の個別のキー値
	// ----------------------------------------
	/** ドキュメント一覧キー文字列のフォーマット */
	protected static final String FORMAT_KEY_CURRENT_DOCLIST_COUNT= "%s.Count";

	/** ドキュメント一覧情報のカウントキー文字列のフォーマット */
	protected static final String FORMAT_DOCLIST_DOC_INFOS_COUNT = "%s.Count";

	/** ドキュメント一覧用キー文字列のフォーマット */
	protected static final String FORMAT_KEY_CURRENT_DOCLIST_DOC_ITEM = "%s.Doc%03d.%s";

	// ---------- ドキュメント一覧個別情報のキー値 -----------
	/** ドキュメントアイテム用キー値：ドキュメントタイプ */
	protected static final String DOCLIST_DOC_TYPE = "DocType";
	/** ドキュメントアイテム用キー値：ドキュメント地域 */
	protected static final String DOCLIST_DOC_REGION = "Region";
	/** ドキュメントアイテム用キー値：ドキュメントタイトル */
	protected static final String DOCLIST_DOC_TITLE = "Title";
	/** ドキュメントアイテム用キー値：ドキュメントのリビジョン番号 */
	protected static final String DOCLIST_DOC_REVNO = "RevNo";
	/** ドキュメントアイテム用キー値：ドキュメントの発行日 */
	protected static final String DOCLIST_DOC_ISSUEDATE = "IssueDate";
	/** ドキュメントアイテム用キー値：ドキュメント番号 */
	protected static final String DOCLIST_DOC_DOCNO = "DocNo";
	/** ドキュメントアイテム用キー値：ドキュメントURL */
	protected static final String DOCLIST_DOC_DOCURL = "DocURL";
	/** ドキュメントアイテム用キー値：ドキュメントの更新種別 */
	protected static final String DOCLIST_DOC_UPDATETYPE = "UpdateType";
	/** ドキュメントアイテム用キー値：ドキュメントの既読状態 */
	protected static final String DOCLIST_DOC_ISREAD = "IsRead";
	/** ドキュメントアイテム用キー値：サンプルコード */
	protected static final String DOCLIST_DOC_SMP = "SampleCode";
	/** ドキュメントアイテム用キー値：サンプルコードのURL */
	protected static final String DOCLIST_DOC_SMPDLURL = "SampleCodeURL";
	/** ドキュメントアイテム用キー値：サンプルコード（ZIP）のURL */
	protected static final String DOCLIST_DOC_SMPZIPURL = "SampleCodeZipURL";
	/** ドキュメントアイテム用キー値：Product */
	protected static final String DOCLIST_DOC_PRODUCT_INFOS = "InfoPro";
	/** ドキュメントアイテム用キー値：Function */
	protected static final String DOCLIST_DOC_FUNCTION_INFOS = "InfoFunc";
	/** ドキュメントアイテム用キー値：Application */
	protected static final String DOCLIST_DOC_APPLICATION_INFOS = "InfoApp";
	/** ドキュメントアイテム用キー値：Subcategory */
	protected static final String DOCLIST_DOC_SUBCATEGORY = "SubCategory";
	/** ドキュメントアイテム用キー値：Related Product */
	protected static final String DOCLIST_DOC_RELATEDPRODUCT_INFOS = "InfoRelatedPro";
	// ---------- New Arrival/Reimportant Update情報の削除のキー値 -----------
	/** 更新：Newの有効期限 */
	protected static final String DOCLIST_DOC_NEWEXPIRED = "NewExpired";
	/** 削除：Reimportant Updateの有効期限 */
	protected static final String DOCLIST_DOC_UPDATEEXPIRED = "UpdateExpired";

	/**
	 * 現在のドキュメント一覧情報(Document)を復元するためのプリファレンス中のキー値を算出します。
	 * @param currentDocType 対象のドキュメントのタイプ
	 * @return プリファレンス中のキー値
	 */
	@SuppressWarnings("nls")
	public static String getPreferenceKeyDocListType(final Document.DocumentType currentDocType) {
		// The key comes from the enum constant's name, not from any display text, so keys built
		// before a constant is renamed no longer match keys built after the rename. Only the text
		// up to and including the first underscore is cut, so a constant named DOC_APP_NOTE would
		// give APP_NOTE. When there is no underscore, indexOf returns -1, the substring starts at
		// 0 and the whole name is kept. A null type throws NullPointerException here.
		String strDocTypeName = currentDocType.name();
		// タイプ名の最初の「_」までを取り除きます。
		strDocTypeName = strDocTypeName.substring(strDocTypeName.indexOf("_") + 1);

		// プリファレンスのキー値
		String key = KEY_CURRENT_DOCLIST + strDocTypeName;
		// The result is "Current.DocList." plus that remainder, so a name such as X_AN gives
		// "Current.DocList.AN", which equals KEY_CURRENT_DOCLIST_AN. Used as the %s of
		// FORMAT_KEY_CURRENT_DOCLIST_DOC_ITEM with index 1 and DOCLIST_DOC_TITLE, String.format
		// would give "Current.DocList.AN.Doc001.Title". With FORMAT_KEY_COUNT it would give
		// "Current.DocList.AN.Count".
		return key;
	}

}

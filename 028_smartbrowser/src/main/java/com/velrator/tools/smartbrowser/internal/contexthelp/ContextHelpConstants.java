/*
 * Holds string constants for context help: feed location patterns, ILP keyword, event and genre
 * literals, and a preference key, with a private constructor so no instance is made. The three
 * feed patterns take three, four and five %s arguments, the first two joined with no separator and
 * every result ending in "/rss.xml"; for example, formatting the common pattern with "a", "b", "c"
 * gives "ab/e2s/c/rss.xml".
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

/**
 * コンテキストヘルプ定数クラス
 */
public class ContextHelpConstants {

	/* コンテキストヘルプFeedサイト構成共通部 */
	public static final String CONTEXT_HELP_SITE_STRUCTURE_COMMON = "%s%s/e2s/%s/rss.xml";
	/* コンテキストヘルプFeedサイト構成ファミリ別固有部 */
	public static final String CONTEXT_HELP_SITE_STRUCTURE_FAMILY_SPECIFIC = "%s%s/e2s/%s/%s/rss.xml";
	/* コンテキストヘルプFeedサイト構成グループ別固有部 */
	public static final String CONTEXT_HELP_SITE_STRUCTURE_GROUP_SPECIFIC = "%s%s/e2s/%s/%s/%s/rss.xml";

	/* ILPで利用する、マクロ参照のためのキーワード語句 */
	public static final String CONTEXT_HELP_E2STUDIO_KEYWORD = "e2 studio";

	/* ILPで利用する、本プラグインから発行するUser Eventのラベル(デバッガ起動イベント) */
	public static final String START_DEBUG_SIMULATOR_EVENT = "StartDebug/Simulator";
	/**
	 * Both debugger event labels share the "StartDebug/" prefix and differ only in the part after
	 * the slash.
	 */
	public static final String START_DEBUG_EMULATOR_EVENT = "StartDebug/Emulator";

	/* ILPで利用する、出力対象商材ツールリテラル */
	public static final String TOOLIF_FORMAT = "e2studio";

	/* ILPで利用するジャンルリテラル */
	public static final String GENRE_CAMPAIGN = "campaign"; //キャンペーン
	/**
	 * Every genre literal is its constant's suffix in lower case, written as one word with no
	 * separators.
	 */
	public static final String GENRE_SOLUTION = "solution"; //ソリューション
	public static final String GENRE_DEVICE = "device"; //マイコン
	public static final String GENRE_DOCUMENT = "document"; //文書・マニュアル
	public static final String GENRE_PRODUCT = "product"; //製品
	public static final String GENRE_DESIGNSUPPORT = "designsupport"; //設計支援ツール
	public static final String GENRE_DOWNLOAD = "download";	//ダウンロード
	public static final String GENRE_SAMPLEPROGRAM = "sampleprogram"; //サンプルプログラム
	public static final String GENRE_TOOLDOWNLOAD = "tooldownload"; //ツール
	public static final String GENRE_CROSSREFERENCE = "crossreference";	//相互参照
	public static final String GENRE_CORPORATE = "corporate"; //コーポレート
	public static final String GENRE_ETC = "etc"; //その他

	/* 「理解した項目」の保存に使うキー */
	public static final String KEY_UNDERSTOOD_ITEM = "CONTEXT_HELP.UnderstoodItem";

	/**
	 * privateコンストラクタ.
	 */
	private ContextHelpConstants() {
	}

}

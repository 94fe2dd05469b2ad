package com.velrator.tools.smartbrowser.api.tornado;

import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.utils.UtilAlternativeInfo;
import com.velrator.tools.smartbrowser.utils.UtilDate;
import com.velrator.tools.smartbrowser.utils.UtilHmac;

/**
 * Tornado API用のURLを構築します。<br>
 * TornadoのAPIを使用したい場合は、このクラスを拡張してください。
 */
public class TornadoApiUrlMaker {
	// テキスト生成用
	/** Tornado URI Schema.*/
	private static final String STRING_URI_SCHEMA = VelratorCom.STRING_SCHEMA_tornado;
	/** Normal Tornado URI Domain.*/
	private static final String STRING_URI_N_DOMAIN = VelratorCom.STRING_N_DOMAIN_tornado;

	/** Tornado URI Path Root.*/
	private static final String STRING_URI_TORNADOPATH_ROOT = "/tornadoapi/rest";
	//クエリ文字列1ツ目のフォーマット
	private static final String TORNADO_API_URL_FORMAT = "%s%s?%s&id=%s&ts=%s&mac=%s";

	/** 現在表示している国・地域のインデックス.*/
	private int currentRegionIndex;

	// コンストラクタ
	/**
	 * コンストラクタ.<br>
	 * このAPIはTornadoの新仕様に対応しています。<br>
	 * @param regionIndex 国・地域のインデックス
	 */
	public TornadoApiUrlMaker(int regionIndex) {
		// Every ID, key and locale lookup uses this index. When RegionManager has no region for
		// it, those helpers return "" instead of failing.
		this.currentRegionIndex = regionIndex;
	}

	/**
	 * TORNADO APIのURLを生成します. 旧仕様(JPONLY)/新仕様(N,E,C,F) で処理を分けます.
	 * @param strApiName APIの種別
	 * @param strApiCategory APIのカテゴリ
	 * @param strApiParams APIへ渡すパラメータ (エンコード済みのパラメータを渡して下さい).
	 * @return URL
	 * @throws SBCoreException 例外
	 */
	protected String makeTornadoApiURL(String strApiName, String strApiCategory, String strApiParams) throws SBCoreException {
		String strURL = null;

		// The new spec builds the host from getDomain() plus the region locale. The old spec uses
		// the region's own domain and adds no locale.
		if (RegionManager.isNewWebSystem()) {
			// 新仕様の処理を行う
			strURL = makeTornadoApiURL_New(strApiName, strApiCategory, strApiParams);
		} else {
			// 旧仕様の処理を行う
			strURL = makeTornadoApiURL_Old(strApiName, strApiCategory, strApiParams);
		}

		return strURL;
	}

	/**
	 * TORNADO APIのURL生成します (新仕様).<br>
	 * 新仕様(N,E,C,F)でこのメソッドを使ってURLを構築してください。
	 * @param strApiName APIの種別
	 * @param strApiCategory APIのカテゴリ
	 * @param strApiParams APIへ渡すパラメータ (エンコード済みのパラメータを渡して下さい).
	 * @return URL
	 * @throws SBCoreException 例外
	 */
	private String makeTornadoApiURL_New(String strApiName, String strApiCategory, String strApiParams) throws SBCoreException {
		// One timestamp feeds both the ts parameter and the HMAC message. Fetching it twice could
		// yield different values and a MAC that does not match.
		String timestamp = UtilDate.getTimeStamp();
		// ドメイン (新仕様：構築指定ドメインの取得) + ロケール + API固有のパス
		String apiDomainPath = this.getDomain() + this.getLocale(currentRegionIndex) + this.getApiPath(strApiName, strApiCategory);
		// HMAC計算にはドメインを除いたパスを使用する
		int domainLength = apiDomainPath.indexOf("/");
		// The first slash ends the domain, so e.g. "domain/en/tornadoapi/rest/c/n" is signed as
		// "/en/tornadoapi/rest/c/n". A slash is always present because the API path root begins
		// with one.
		String apiPathForHmac = apiDomainPath.substring(domainLength);
		String strURL =
				this.getSchema() +					// スキーマ
						apiDomainPath
						+ "?" + strApiParams		// API毎のクエリパラメータ
						+ "&id=" + this.getID(currentRegionIndex)			// ID(固定)
						+ "&ts=" + timestamp		// タイムスタンプ
						+ "&mac=" + this.getHmac(apiPathForHmac, timestamp);	// MAC

		return strURL;
	}



	/**
	 * TORNADO APIのURL生成します (旧仕様).<br>
	 * 旧仕様(JPONLY)でこのメソッドを使ってURLを構築してください。
	 * @param strApiName APIの種別
	 * @param strApiCategory APIのカテゴリ
	 * @param strApiParams APIへ渡すパラメータ (エンコード済みのパラメータを渡して下さい).
	 * @return URL
	 * @throws SBCoreException 例外
	 */
	private String makeTornadoApiURL_Old(String strApiName, String strApiCategory, String strApiParams) throws SBCoreException {
		String timestamp = UtilDate.getTimeStamp();
		// Under the old spec the MAC covers only the API path, because this URL carries no locale
		// segment.
		String strURL =
				this.getSchema() 			// スキーマ
						+ this.getDomain(currentRegionIndex)			// ドメイン
						+ this.getApiPath(strApiName, strApiCategory) 	// API固有のパス
						+ "?" + strApiParams		// API毎のクエリパラメータ
						+ "&id=" + this.getID(currentRegionIndex)			// ID(固定)
						+ "&ts=" + timestamp		// タイムスタンプ
						+ "&mac=" + this.getHmac(this.getApiPath(strApiName, strApiCategory), timestamp);	// MAC

		return strURL;
	}

	/**
	 * TORNADO APIのURL生成します.
	 * @param searchPath URIパス
	 * @param searchParameters クエリ文字列
	 * @return URL
	 * @throws SBCoreException 例外
	 */
	protected String makeTornadoApiURL(
			String searchPath,
			String searchParameters) throws SBCoreException {

		// This follows the same steps as the new-spec builder. searchParameters must already be
		// encoded, because they are inserted verbatim.
		String timestamp = UtilDate.getTimeStamp();
		String apiDomainPath = this.getDomain() + this.getLocale(currentRegionIndex) + getApiPath(searchPath);
		int domainLength = apiDomainPath.indexOf('/');
		String apiPathForHmac = apiDomainPath.substring(domainLength);

		// Argument order must match TORNADO_API_URL_FORMAT: schema, domain and path, query, id,
		// ts, mac.
		return String.format(
				TORNADO_API_URL_FORMAT,
				getSchema(),
				apiDomainPath,
				searchParameters,
				getID(currentRegionIndex),
				timestamp,
				getHmac(apiPathForHmac, timestamp));
	}

	/**
	 * スキーマを取得.
	 * @return スキーマ
	 */
	private String getSchema() {
		return STRING_URI_SCHEMA;
	}

	/**
	 * ドメインを取得.
	 * @param regionIndex 地域インデックス
	 * @return ドメイン
	 */
	private String getDomain(int regionIndex) {
		// An unknown region yields an empty domain, and the resulting URL has no host.
		Region region = RegionManager.getRegionData(regionIndex);
		if (region != null) {
			return region.getDomain();
		} else {
			return "";
		}
	}


	/**
	 * TornadoAPIのパスを取得（引数2つ版）
	 * @param strApiName API名
	 * @param strApiCategory APIカテゴリ
	 * @return TornadoAPIのパス
	 */
	private String getApiPath(String strApiName, String strApiCategory){
		String strApiPath = this.getApiPathRoot() + "/" + strApiCategory + "/" + strApiName;
		return strApiPath;
	}


	/**
	 * TornadoAPIのパスを取得（引数1つ版）
	 * @param searchPath URIパス
	 * @return TornadoAPIのパス
	 */
	private String getApiPath(String searchPath){
		return this.getApiPathRoot() + "/" + searchPath;
	}

	/**
	 * TornadoAPIのルートパスを取得.
	 * @return TornadoAPIのRootパス
	 */
	private String getApiPathRoot() {
		String apiroot = STRING_URI_TORNADOPATH_ROOT;
		return apiroot;
	}

	/**
	 * IDを取得.
	 * @param regionIndex 地域インデックス
	 * @return ID
	 */
	private String getID(int regionIndex) {
		Region region = RegionManager.getRegionData(regionIndex);
		if (region != null) {
			return region.getHmacID();
		} else {
			return "";
		}
	}

	/**
	 * KEYを取得.
	 * @param regionIndex 地域インデックス
	 * @return KEY
	 */
	private String getKey(int regionIndex) {
		Region region = RegionManager.getRegionData(regionIndex);
		if (region != null) {
			return region.getHmacKey();
		} else {
			return "";
		}
	}

	/**
	 * HMACを取得.
	 * @param strApiPath APIのパス
	 * @param strTimestamp タイムスタンプ
	 * @return HMAC
	 * @throws SBCoreException 例外
	 */
	private String getHmac(String strApiPath, String strTimestamp) throws SBCoreException {
		String strKey = this.getKey(currentRegionIndex);
		// The signed message joins path, ID and timestamp with no separators, e.g.
		// "/tornadoapi/rest/c/n" + "X" + "T" gives "/tornadoapi/rest/c/nXT". The order must stay
		// as it is for the MAC to match.
		String strMessage = strApiPath  + this.getID(currentRegionIndex) + strTimestamp;
		return UtilHmac.hmacsha256(strKey, strMessage);
	}

	/**
	 * ロケールを取得.
	 * @param regionIndex 地域インデックス
	 * @return ロケール
	 */
	private String getLocale(int regionIndex) {
		Region region = RegionManager.getRegionData(regionIndex);
		if (region != null) {
			return region.getLocale();
		} else {
			return "";
		}
	}

	/**
	 * 代替用のドメインがあればそのドメインを返却し、無ければtornadoの通常ドメインを返却します.<br>
	 * (妥当な値かのチェックはありません)
	 * @return ドメイン
	 */
	private String getDomain() {
		// Any non-null value is used as it stands, including an empty string. Only null falls back
		// to the normal domain.
		String alternativeDomain = UtilAlternativeInfo.get("VelratorServerDomain");
		// 代替ドメインが取得できればそれを返却
		if (alternativeDomain != null) {
			return alternativeDomain;
		} else {
			// 取得できなければ通常ドメインを
			return STRING_URI_N_DOMAIN;
		}
	}

}

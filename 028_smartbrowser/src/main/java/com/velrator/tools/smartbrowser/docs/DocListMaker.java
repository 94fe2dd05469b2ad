package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *  文書リストを作成するための抽象クラス.
 */
public abstract class DocListMaker {

	/** 進捗状況ダイアログ用の初期化処理の進捗率. */
	protected static final int PROGRESS_INIT = 100;

	/** ドキュメント情報取得処理の進捗率. */
	protected static final int EXECUTE_TORNADO_API_WORKED_PERCENT = 95;

	/** ドキュメント情報整理の進捗率. */
	protected static final int PARSE_DOCUMENT_DATA_WORKED_PERCENT = 100 - EXECUTE_TORNADO_API_WORKED_PERCENT;

	/**
	 * 指定の取得の実装
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @return 文書種に応じたドキュメントのリスト
	 */
	public abstract List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException;

	/**
	 * 指定の取得の実装（進捗表示付き）
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @param monitor 進捗状況ダイアログ
	 * @return 文書種に応じたドキュメントのリスト
	 */
	public abstract List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor) throws SBCoreException;

	/**
	 * ドキュメント取得APIのオブジェクトの生成
	 * @param regionIndex 国・地域のインデックス
	 * @return ドキュメント取得APIのインスタンス
	 */
	protected ApiProductDocuments createApiProductDocuments(int regionIndex) {
		return new ApiProductDocuments(regionIndex);
	}

	/**
	 * ドキュメント取得APIのオブジェクトの生成（新）
	 * @param regionIndex 国・地域のインデックス
	 * @return ドキュメント取得APIのインスタンス
	 */
	protected ApiProductDocuments2 createApiProductDocuments2(int regionIndex) {
		return new ApiProductDocuments2(regionIndex);
	}

	/**
	 * ドキュメントがe2studio以外の言語環境（CS+,HEW)に関連している場合はtrue
	 * @param pd2Data Tornadoから取得したデータ
	 * @return 関連していればtrue
	 */
	protected boolean isRelatedToIdeExceptE2studio(ApiProductDocuments2.ProductDocument2Data pd2Data) {
		// Returns true only when CS+/CubeSuite or High-performance Embedded Workshop is mentioned
		// and e2 studio is not. Any e2 studio mention makes the result false.
		boolean e2s = false;
		boolean csp = false;
		boolean hew = false;
		// The related-product list must be non-null. An empty list gives false.
		List<String> list = pd2Data.getRelatedProduct();

		for(String item: list) {
			// Matching is case-sensitive substring search. The superscript-two spelling is checked
			// as well as the plain one.
			if( item.indexOf("e2 studio") != -1 || item.indexOf("e\u00B2 studio") != -1) {
				e2s = true;
			}
			if( item.indexOf("CS+") != -1 || item.indexOf("CubeSuite") != -1) {
				csp = true;
			}
			if( item.indexOf("High-performance Embedded Workshop") != -1 ) {
				hew = true;
			}

		}
		boolean ret = false;
		if( csp && !e2s ) {
			ret = true;
		} else if( hew && !e2s ) {
			ret = true;
		}
		return ret;
	}
}

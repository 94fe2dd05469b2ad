/*
 * Builds the board description document list for one MCU and region from ApiProductDocuments2
 * results, using the region's board description document type. Only the progress-monitored
 * overload runs a query; the plain overload returns a new empty list. Rows with a document URL
 * become DTYPE_BOARD_DESCRIPTION Documents and later duplicates are dropped. Progress is split
 * 95/5 between the query and the parsing loop, and cancellation ends the loop early.
 */
package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * ボードデスクリプション文書のリストの作成.
 * @see DocListManager
 */
public class BoardDescriptionListMaker extends DocListMaker {

	/**
	 * 空のリストを返します.
	 * @param updateDate 日付
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @return ドキュメントリスト
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {
		// 何もしない
		return new ArrayList<Document>();
	}


	/**
	 * ボードデスクリプション文書リストの指定の取得
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @param monitor 進捗状況ダイアログ
	 * @return 文書リスト
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor) throws SBCoreException {
		final SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);

		// ドキュメントリストの宣言
		ArrayList<Document> documents = new ArrayList<Document>();

		// 地域に対応するデータを取得
		Region region = RegionManager.getRegionData(regionIndex);

		// 型名、カテゴリ、ドキュメントタイプを指定
		String deviceName = mcuInfo.getDeviceName();
		String familyName = mcuInfo.getFamilyName();
		// regionIndex must resolve to a Region, because the region is dereferenced here.
		String documentType = region.getDocTypeBoardDescription();

		// PD2にて検索
		ApiProductDocuments2 tornadoApiPD2 = this.createApiProductDocuments2(regionIndex);
		tornadoApiPD2.execute(deviceName, familyName, documentType, progress.split(EXECUTE_TORNADO_API_WORKED_PERCENT));

		// 取得した行の数分ループ
		final int count = tornadoApiPD2.getCount();
		// Each row's position appears 1-based in the subtask text; cancellation stops the loop and
		// returns what has been collected.
		for (int i = 0; (i < count) && !progress.isCanceled(); i++) {
			progress.subTask(String.format(Messages.download_MSG_PROGRESS_PARSE_DOCUMENT_DATA, i + 1, count));

			//PD2格納データを取得
			ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);

			// ドキュメントがある場合
			if (dataPD2.getDocURL() != null) {
				// ドキュメント情報をセット
				Document document = new Document(Document.DocumentType.DTYPE_BOARD_DESCRIPTION);
				document.setRegion(region);
				document.setTitle(dataPD2.getTitle());
				document.setDocumentNo(dataPD2.getDocNo());
				document.setRevisionNo(dataPD2.getRevision());
				document.setIssueDate(dataPD2.getIssueDate());
				document.setDocumentURL(dataPD2.getDocURL());
				// The document URL doubles as the sample-code zip URL. It is set before the
				// duplicate check, so it is part of the Document that contains compares.
				document.setSampleCodeZipURL(dataPD2.getDocURL());

				if (documents.contains(document)) {
					continue;
				}

				document.setProductInfoList(dataPD2.getFamilyName());
				document.setRelatedProductInfoList(dataPD2.getRelatedProduct());
				// The sample-code flag comes from the zip URL set above, which is the document
				// URL, not the row's own zip URL.
				document.setIsSampleCode(document.getSampleCodeZipURL());
				document.setSampleCodeDownloadURL(dataPD2.getZipDownloadSiteURL());
				document.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
				document.setNewExpiredDate(dataPD2.getNewExpiredDate());
				document.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());

				documents.add(document);
			}
		}

		// The last 5 progress units are reported once after the loop, including when it was
		// cancelled.
		progress.worked(PARSE_DOCUMENT_DATA_WORKED_PERCENT);

		return documents;
	}
}

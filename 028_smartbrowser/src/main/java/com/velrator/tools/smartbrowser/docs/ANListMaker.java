/*
 * Builds the list of AN documents for one MCU and region. It queries ApiProductDocuments2 with the
 * device name, the family name and the region's AN document type, and turns each result row that
 * has a document URL into a DTYPE_AN Document. The plain makeDocumentListData delegates to
 * makeDocListByPD2; the other overload repeats the same mapping while reporting progress through a
 * SubMonitor and stopping on cancel. A row equal to one already collected is dropped, and each
 * Document is flagged as read when its PDF already exists as a local file.
 */
package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.api.tornado.ApiProductDocuments2;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * AN文書のリストを作成.
 * @see DocListManager
 */
public class ANListMaker extends DocListMaker {

	/**
	 * AN文書リストの指定の取得
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @return 文書リスト
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex)
			throws SBCoreException {
		List<Document> docs  = null;

		// Copies the helper's result into a new list; no rows gives an empty list, not null.
		docs = new ArrayList<Document>( makeDocListByPD2(updateDate, mcuInfo, regionIndex) );

		return docs;
	}

	/**
	 * TornadoAPI2を使用して文書リストを取得する
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @return 文書リスト
	 */
	private ArrayList<Document> makeDocListByPD2(
			Date updateDate,
			TargetMcuManager.TargetMcuInfo mcuInfo,
			int regionIndex) throws SBCoreException {
		// ドキュメントリストの宣言
		ArrayList<Document> docs = new ArrayList<Document>(20);

		// 地域に対応するデータを取得する.
		Region region = RegionManager.getRegionData(regionIndex);

		// 型名、カテゴリ、ドキュメントタイプを指定
		String partNo = mcuInfo.getDeviceName();
		String family = mcuInfo.getFamilyName();
		// The region is dereferenced here, so regionIndex must resolve to a Region in
		// RegionManager.
		String docType = region.getDocTypeAN();

		// PD2にて検索
		ApiProductDocuments2 tornadoApiPD2 = this.createApiProductDocuments2(regionIndex);
		// The query runs first; the loop then reads its rows by index, from 0 to getCount() - 1.
		tornadoApiPD2.execute(partNo, family, docType);
		int nCnt = tornadoApiPD2.getCount();
		for( int i= 0; i < nCnt; i++ )
		{
			//PD2格納データを取得
			ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);

			// Rows without a document URL are skipped entirely, so the list can be shorter than
			// getCount().
			if( dataPD2.getDocURL() != null )
			{
				// ドキュメント情報をセット
				Document doc = new Document(Document.DocumentType.DTYPE_AN);
				doc.setRegion(region);
				doc.setTitle(dataPD2.getTitle());
				doc.setRevisionNo(dataPD2.getRevision());
				doc.setIssueDate(dataPD2.getIssueDate());
				doc.setDocumentNo(dataPD2.getDocNo());
				doc.setDocumentURL(dataPD2.getDocURL());

				// contains uses Document.equals on a Document that so far holds only its type,
				// region, title, revision, issue date, number and URL. If an equal Document was
				// already added, this row is dropped before the remaining fields are filled, so
				// the first occurrence wins.
				if( docs.contains(doc) )
				{
					continue;
				}
				// setUpdateType receives the reference date and both of the row's expiry dates;
				// the same two dates are then also stored on the Document.
				doc.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
				doc.setNewExpiredDate(dataPD2.getNewExpiredDate());
				doc.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
				doc.setDocTypeSub(dataPD2.getDocTypeLv2());
				doc.setRelatedProductInfoList(dataPD2.getRelatedProduct());
				// The row's zip URL feeds both the sample-code flag and the stored zip URL, while
				// the download-site URL is kept separately.
				doc.setIsSampleCode(dataPD2.getZipURL());
				doc.setSampleCodeDownloadURL(dataPD2.getZipDownloadSiteURL());
				doc.setSampleCodeZipURL(dataPD2.getZipURL());
				doc.setProductInfoList(dataPD2.getFamilyName());
				doc.setFunctionInfoList(dataPD2.getFunction());
				doc.setApplicationInfoList(dataPD2.getAppAndTechno());
				// The read flag is true only when a regular file exists at the PDF path
				// UtilDocInfo derives for this Document; a missing path or a directory gives
				// false.
				File pdfFile = UtilDocInfo.getDocumentPdfFilePath(doc);
				if (pdfFile.isFile()) {
					doc.setIsReaded(true);
				} else {
					doc.setIsReaded(false);
				}
				docs.add(doc);
			}
		}
		return docs;
	}


	/**
	 * AN文書リストの指定の取得
	 * @param updateDate 基準日
	 * @param mcuInfo 対象のマイコン
	 * @param regionIndex 国・地域のインデックス
	 * @param monitor 進捗状況ダイアログ
	 * @return 文書リスト
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor) throws SBCoreException {
		// The monitor gets PROGRESS_INIT (100) units: 95 go to the API query through split, and
		// the remaining 5 are reported after parsing.
		final SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);

		// ドキュメントリストの宣言
		ArrayList<Document> documents = new ArrayList<Document>();

		// 地域に対応するデータを取得
		Region region = RegionManager.getRegionData(regionIndex);

		// 型名、カテゴリ、ドキュメントタイプを指定
		String deviceName = mcuInfo.getDeviceName();
		String familyName = mcuInfo.getFamilyName();
		String documentType = region.getDocTypeAN();

		// PD2にて検索
		ApiProductDocuments2 tornadoApiPD2 = this.createApiProductDocuments2(regionIndex);
		tornadoApiPD2.execute(deviceName, familyName, documentType, progress.split(EXECUTE_TORNADO_API_WORKED_PERCENT));

		// 取得した行の数分ループ
		final int count = tornadoApiPD2.getCount();
		// Cancellation ends the loop early and the Documents built so far are still returned; the
		// subtask text is 1-based, e.g. 3 of 10 for i = 2.
		for (int i = 0; (i < count) && !progress.isCanceled(); i++) {
			progress.subTask(String.format(Messages.download_MSG_PROGRESS_PARSE_DOCUMENT_DATA, i + 1, count));

			//PD2格納データを取得
			ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);

			// ドキュメントがある場合
			if (dataPD2.getDocURL() != null) {
				// ドキュメント情報をセット
				Document document = new Document(Document.DocumentType.DTYPE_AN);
				document.setRegion(region);
				document.setTitle(dataPD2.getTitle());
				document.setRevisionNo(dataPD2.getRevision());
				document.setIssueDate(dataPD2.getIssueDate());
				document.setDocumentNo(dataPD2.getDocNo());
				document.setDocumentURL(dataPD2.getDocURL());

				// Same duplicate rule as in makeDocListByPD2: the first equal Document is kept,
				// later ones are skipped before the remaining setters.
				if( documents.contains(document) )
				{
					continue;
				}
				document.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
				document.setNewExpiredDate(dataPD2.getNewExpiredDate());
				document.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
				document.setDocTypeSub(dataPD2.getDocTypeLv2());
				document.setRelatedProductInfoList(dataPD2.getRelatedProduct());
				document.setIsSampleCode(dataPD2.getZipURL());
				document.setSampleCodeDownloadURL(dataPD2.getZipDownloadSiteURL());
				document.setSampleCodeZipURL(dataPD2.getZipURL());
				document.setProductInfoList(dataPD2.getFamilyName());
				document.setFunctionInfoList(dataPD2.getFunction());
				document.setApplicationInfoList(dataPD2.getAppAndTechno());

				File pdfFile = UtilDocInfo.getDocumentPdfFilePath(document);

				if (pdfFile.isFile()) {
					document.setIsReaded(true);
				} else {
					document.setIsReaded(false);
				}

				documents.add(document);
			}
		}

		// Reports the final 5 units (100 - 95) once after the loop, whether it finished or was
		// cancelled.
		progress.worked(PARSE_DOCUMENT_DATA_WORKED_PERCENT);

		return documents;
	}
}

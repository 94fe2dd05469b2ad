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
 * This class creates TU (Tool manuals) document list data.<br>
 * List data is downloaded from server by Tornado API.<br>
 */
public class TUListMaker extends DocListMaker {

	/**
	 * This method returns to TU list without progress monitor.<br>
	 *
	 * @param updateDate Update of document check
	 * @param mcuInfo Target MCU information
	 * @param regionIndex Region index
	 * @return TU document list data
	 * @throws SBCoreException If internal error is occurring
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {

		// The result is copied into a new list before it is returned.
		List<Document> docs = null;

		// Make by ProductDocument2
		docs = new ArrayList<Document>(makeDocListByPD2(updateDate, mcuInfo, regionIndex));

		return docs;
	}

	/**
	 * This method makes TU document list data by ProductDocument2API.<br>
	 * Search parameter is doctype=TU.<br>
	 *
	 * @param updateDate update Date of document check
	 * @param mcuInfo Target MCU information
	 * @param regionIndex Region index
	 * @return TU document list data
	 * @throws SBCoreException If internal error is occurring
	 */
	private ArrayList<Document> makeDocListByPD2(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {

		ArrayList<Document> docs = new ArrayList<Document>(20);

		// Get common data
		Region region = RegionManager.getRegionData(regionIndex);
		String partNo = mcuInfo.getDeviceName();
		String family = mcuInfo.getFamilyName();
		String docType = region.getDocTypeTU();

		// Make document list data(Tool manuals)
		ApiProductDocuments2 tornadoApiPD2 = createApiProductDocuments2(regionIndex);
		tornadoApiPD2.execute(partNo, family, docType);
		int nCnt = tornadoApiPD2.getCount();
		for (int i=0; i<nCnt; i++) {
			ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);
			// Entries without a URL are dropped because equals uses the URL to find duplicates.
			if (dataPD2.getDocURL() == null) {
				// We will exclude the list of information without URL.
				continue;
			}

			// make tdoc to list
			Document doc = new Document(Document.DocumentType.DTYPE_TU);
			doc.setRegion(region);
			doc.setTitle(dataPD2.getTitle());
			doc.setRevisionNo(dataPD2.getRevision());
			doc.setIssueDate(dataPD2.getIssueDate());
			doc.setDocumentNo(dataPD2.getDocNo());
			doc.setDocumentURL(dataPD2.getDocURL());
			// Duplicates are dropped by URL through Document.equals. Unlike TNListMaker, this
			// class applies no IDE-related filter.
			if (!docs.contains(doc)) {
				doc.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
				doc.setNewExpiredDate(dataPD2.getNewExpiredDate());
				doc.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
				doc.setDocTypeSub(dataPD2.getDocTypeLv2());
				doc.setRelatedProductInfoList(dataPD2.getRelatedProduct());
				doc.setProductInfoList(dataPD2.getFamilyName());
				File pdfFile = UtilDocInfo.getDocumentPdfFilePath(doc);
				// A document counts as read only when its local PDF path exists as a regular file.
				if (pdfFile.isFile() == true) {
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
	 * This method returns to TU list.<br>
	 *
	 * @param updateDate Update date of document check
	 * @param mcuInfo Target MCU information
	 * @param regionIndex Region index
	 * @param monitor Progress monitor
	 * @return TU document list data
	 * @throws SBCoreException If internal error is occurring
	 */
	@Override
	public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor)
			throws SBCoreException {

		// Of 100 ticks, 95 go to the API request and the last 5 are reported after the parse loop.
		SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
		ArrayList<Document> documents = new ArrayList<Document>();
		Region region = RegionManager.getRegionData(regionIndex);
		String deviceName = mcuInfo.getDeviceName();
		String familyName = mcuInfo.getFamilyName();
		String documentType = region.getDocTypeTU();

		ApiProductDocuments2 tornadoApiPD2 = createApiProductDocuments2(regionIndex);

		tornadoApiPD2.execute(deviceName, familyName, documentType, progress.split(EXECUTE_TORNADO_API_WORKED_PERCENT));

		int count = tornadoApiPD2.getCount();
		// Cancellation ends the loop and returns the documents built so far, without an error.
		for (int i=0; i < count && !progress.isCanceled(); i++) {

			progress.subTask(String.format(Messages.download_MSG_PROGRESS_PARSE_DOCUMENT_DATA, i + 1, count));

			ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);
			if (dataPD2.getDocURL() == null) {
				// We will exclude the list of information without URL.
				continue;
			}

			// make tdoc to list
			Document document = new Document(Document.DocumentType.DTYPE_TU);
			document.setRegion(region);
			document.setTitle(dataPD2.getTitle());
			document.setRevisionNo(dataPD2.getRevision());
			document.setIssueDate(dataPD2.getIssueDate());
			document.setDocumentNo(dataPD2.getDocNo());
			document.setDocumentURL(dataPD2.getDocURL());

			// This uses the same duplicate rule as makeDocListByPD2, and the two methods should
			// stay in step.
			if (!documents.contains(document)) {

				document.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
				document.setNewExpiredDate(dataPD2.getNewExpiredDate());
				document.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
				document.setDocTypeSub(dataPD2.getDocTypeLv2());
				document.setRelatedProductInfoList(dataPD2.getRelatedProduct());
				document.setProductInfoList(dataPD2.getFamilyName());

				File pdfFile = UtilDocInfo.getDocumentPdfFilePath(document);
				document.setIsReaded(pdfFile.isFile());

				documents.add(document);
			}
		}

		// This is reached even after cancellation, so the monitor still gets its full 100 ticks.
		progress.worked(PARSE_DOCUMENT_DATA_WORKED_PERCENT);

		return documents;
	}
}

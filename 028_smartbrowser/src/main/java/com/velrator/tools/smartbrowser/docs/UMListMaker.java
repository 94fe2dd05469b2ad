/*
 * Builds the user-manual document list for one target MCU in one region. It queries the
 * product-documents service three times, once for each manual type code the region supplies
 * (hardware, software and tool), and turns each result row into a Document tagged DTYPE_UM. A row
 * is skipped if it has no document URL, if it is already in that query's list, or if
 * isRelatedToIdeExceptE2studio rejects it. The three per-type lists are then merged through a
 * HashSet, so a document returned for more than one type appears once. One path runs plainly; the
 * other reports progress to an Eclipse monitor and stops early when cancelled.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UMListMaker extends DocListMaker {

    /**
     * Slices of the outer progress budget given to the hardware, software and tool queries; the
     * three add up to 100 and are split from the PROGRESS_INIT total.
     */
    private static final int HARDWARE_WORKED_PERCENT = 30;
    private static final int SOFTWARE_WORKED_PERCENT = 30;
    private static final int TOOL_WORKED_PERCENT = 40;

    @Override
    public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {

        List<Document> docs = null;

        // Wraps the merged result in a new ArrayList before returning it.
        docs = new ArrayList<>(makeDocListByPD2(updateDate, mcuInfo, regionIndex));

        return (docs);

    }

    /**
     * Gives the same result as the three-argument overload, but reports progress to monitor, and a
     * cancelled run returns whatever was gathered before the cancel.
     */
    @Override
    public List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor) throws SBCoreException {
        List<Document> documents = null;
        documents = new ArrayList<>(makeDocListByPD2(updateDate, mcuInfo, regionIndex, monitor));
        return documents;
    }

    private ArrayList<Document> makeDocListByPD2(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {

        // The HashSet union relies on Document's equals and hashCode to drop a document returned
        // for more than one manual type. Its iteration order, and so the order of the returned
        // list, need not follow the query order.
        Set<Document> docs = new HashSet<>();
        // The region is read here only for its three doc-type codes; each sub-call looks it up
        // again to tag its documents.
        Region region = RegionManager.getRegionData(regionIndex);
        String docType;
        
        // Hardware Manual
        docType = region.getDocTypeUMhw();
        docs.addAll(makeDocListByPD2_SUB(updateDate, mcuInfo, regionIndex, docType));
        // Software Manual
        docType = region.getDocTypeUMsw();
        docs.addAll(makeDocListByPD2_SUB(updateDate, mcuInfo, regionIndex, docType));
        // TOOL Manual
        docType = region.getDocTypeUMtool();
        docs.addAll(makeDocListByPD2_SUB(updateDate, mcuInfo, regionIndex, docType));

        return (new ArrayList<>(docs));
    }

    private ArrayList<Document> makeDocListByPD2(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, IProgressMonitor monitor) throws SBCoreException {
        // Each progress.split reserves part of this budget for one query, so the hardware,
        // software and tool steps advance the monitor by 30, 30 and 40 shares.
        SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
        Set<Document> documents = new HashSet<>();
        Region region = RegionManager.getRegionData(regionIndex);
        String docType;
        docType = region.getDocTypeUMhw();
        documents.addAll(makeDocListByPD2Sub(updateDate, mcuInfo, regionIndex, docType, progress.split(HARDWARE_WORKED_PERCENT)));
        // A cancel during the hardware query skips the software and tool queries entirely.
        if (!progress.isCanceled()) {
            docType = region.getDocTypeUMsw();
            documents.addAll(makeDocListByPD2Sub(updateDate, mcuInfo, regionIndex, docType, progress.split(SOFTWARE_WORKED_PERCENT)));
        }
        if (!progress.isCanceled()) {
            docType = region.getDocTypeUMtool();
            documents.addAll(makeDocListByPD2Sub(updateDate, mcuInfo, regionIndex, docType, progress.split(TOOL_WORKED_PERCENT)));
        }
        // After a cancel, this holds only the documents from the queries that ran.
        return new ArrayList<>(documents);
    }

    /**
     * Runs one query for (device name, family name, docType) and converts its rows. Duplicates are
     * checked only against this query's own list; duplicates across manual types are removed by
     * the caller's set.
     */
    private ArrayList<Document> makeDocListByPD2_SUB(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, String docType) throws SBCoreException {

        ArrayList<Document> docs = new ArrayList<>(20);
        Region region = RegionManager.getRegionData(regionIndex);
        String partNo = mcuInfo.getDeviceName();
        String family = mcuInfo.getFamilyName();
        ApiProductDocuments2 tornadoApiPD2 = createApiProductDocuments2(regionIndex);
        // execute must run before getCount and getResultData, which read the results it fetched.
        tornadoApiPD2.execute(partNo, family, docType);

        int nCnt = tornadoApiPD2.getCount();
        for (int i = 0; i < nCnt; i++) {
            ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);

            // A row without a document URL produces no Document at all.
            if (dataPD2.getDocURL() != null) {
                // Only the identity fields are filled before the contains check, so that check
                // compares against already accepted documents using Document.equals on those
                // fields. The remaining fields are set only once the document is accepted.
                Document doc = new Document(Document.DocumentType.DTYPE_UM);
                doc.setRegion(region);
                doc.setTitle(dataPD2.getTitle());
                doc.setRevisionNo(dataPD2.getRevision());
                doc.setIssueDate(dataPD2.getIssueDate());
                doc.setDocumentNo(dataPD2.getDocNo());
                doc.setDocumentURL(dataPD2.getDocURL());

                // Exclude Duplicate List
                if (!docs.contains(doc)) {
                    // Exclude docs related to IDEs other than e2 studio
                    if (!isRelatedToIdeExceptE2studio(dataPD2)) {
                        // NEW/UPDATE date
                        doc.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
                        // The raw expiry dates are stored alongside the NEW/UPDATE type that
                        // setUpdateType derives from them and from updateDate.
                        doc.setNewExpiredDate(dataPD2.getNewExpiredDate());
                        doc.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
                        // Document type (sub)
                        doc.setDocTypeSub(dataPD2.getDocTypeLv2());
                        doc.setRelatedProductInfoList(dataPD2.getRelatedProduct());
                        doc.setProductInfoList(dataPD2.getFamilyName());
                        // Check if Document is Readed (local PDF file exists)
                        File pdfFile = UtilDocInfo.getDocumentPdfFilePath(doc);
                        // The document is marked read only when the path UtilDocInfo gives for it
                        // is an existing regular file; a directory at that path counts as unread.
                        if (pdfFile.isFile()) {
                            doc.setIsReaded(true);
                        } else {
                            doc.setIsReaded(false);
                        }
                        // Create List
                        docs.add(doc);
                    }
                }
            }
        }
        return (docs);
    }

    /**
     * Monitor-aware version of makeDocListByPD2_SUB with the same accept rules.
     * EXECUTE_TORNADO_API_WORKED_PERCENT of its budget covers the query, and
     * PARSE_DOCUMENT_DATA_WORKED_PERCENT is reported once after the loop rather than per row.
     */
    private ArrayList<Document> makeDocListByPD2Sub(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex, String docType, IProgressMonitor monitor) throws SBCoreException {
        SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
        ArrayList<Document> documents = new ArrayList<>();
        Region region = RegionManager.getRegionData(regionIndex);
        String deviceName = mcuInfo.getDeviceName();
        String familyName = mcuInfo.getFamilyName();
        ApiProductDocuments2 tornadoApiPD2 = createApiProductDocuments2(regionIndex);
        tornadoApiPD2.execute(deviceName, familyName, docType, progress.split(EXECUTE_TORNADO_API_WORKED_PERCENT));
        int count = tornadoApiPD2.getCount();

        // Cancellation is checked before each row, so a cancel partway through returns the
        // documents accepted so far.
        for (int i = 0; i < count && !progress.isCanceled(); i++) {
            // The sub-task text shows a 1-based position, so row index 0 of 12 is reported with
            // the numbers 1 and 12.
            progress.subTask(String.format(Messages.download_MSG_PROGRESS_PARSE_DOCUMENT_DATA, i + 1, count));
            ApiProductDocuments2.ProductDocument2Data dataPD2 = tornadoApiPD2.getResultData(i);
            if (dataPD2.getDocURL() != null) {
                Document document = new Document(Document.DocumentType.DTYPE_UM);
                document.setRegion(region);
                document.setTitle(dataPD2.getTitle());
                document.setRevisionNo(dataPD2.getRevision());
                document.setIssueDate(dataPD2.getIssueDate());
                document.setDocumentNo(dataPD2.getDocNo());
                document.setDocumentURL(dataPD2.getDocURL());
                // Exclude Duplicate List
                if (!documents.contains(document)) {
                    // Exclude docs related to IDEs other than e2 studio
                    if (!isRelatedToIdeExceptE2studio(dataPD2)) {
                        // NEW/UPDATE date
                        document.setUpdateType(updateDate, dataPD2.getNewExpiredDate(), dataPD2.getUpdateExpiredDate());
                        document.setNewExpiredDate(dataPD2.getNewExpiredDate());
                        document.setUpdateExpiredDate(dataPD2.getUpdateExpiredDate());
                        // Document type (sub)
                        document.setDocTypeSub(dataPD2.getDocTypeLv2());
                        document.setRelatedProductInfoList(dataPD2.getRelatedProduct());
                        document.setProductInfoList(dataPD2.getFamilyName());
                        // Check if Document is Readed (local PDF file exists)
                        File pdfFile = UtilDocInfo.getDocumentPdfFilePath(document);
                        // Applies the same regular-file test as the plain path, written as one
                        // boolean assignment.
                        document.setIsReaded(pdfFile.isFile());
                        // Create List
                        documents.add(document);
                    }
                }
            }
        }
        // This work is reported even when the loop ended because of a cancel.
        progress.worked(PARSE_DOCUMENT_DATA_WORKED_PERCENT);
        return (documents);
    }

}

/*
 * Extends Document with a downloaded flag, and with a copy constructor that turns any Document
 * into a FitDownloadDocument so the list code works with one type.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import com.velrator.tools.smartbrowser.docs.Document;

public class FitDownloadDocument extends Document {

    /**
     * Starts false for every new instance, copies included, and changes only through
     * setIsDownloaded.
     */
    private boolean isDowloaded = false;

    /**
     * constructor
     */
    public FitDownloadDocument(DocumentType documentType) {
        super(documentType);
    }

    /**
     * constructor
     */
    public FitDownloadDocument(Document document) {
        // Copies the source field by field, then appends the product, function and application
        // entries into the lists this instance returns.
        super(document.getDocumentType());
        this.setRegion(document.getRegion());
        this.setTitle(document.getTitle());
        this.setRevisionNo(document.getRevisionNo());
        this.setIssueDate(document.getIssueDate());
        this.setDocumentNo(document.getDocumentNo());
        this.setDocumentURL(document.getDocumentURL());
        this.setUpdateType(document.getUpdateType());
        this.setIsReaded(document.getIsReaded());
        this.setIsSampleCode(document.getIsSampleCode());
        this.setSampleCodeDownloadURL(document.getSampleCodeDownloadURL());
        this.setSampleCodeZipURL(document.getSampleCodeZipURL());
        this.getProductInfoList().addAll(document.getProductInfoList());
        this.getFunctionInfoList().addAll(document.getFunctionInfoList());
        this.getApplicationInfoList().addAll(document.getApplicationInfoList());
    }

    public void setIsDownloaded(boolean isDowloaded) {
        this.isDowloaded = isDowloaded;
    }

    public boolean getIsDownloaded() {
        return isDowloaded;
    }

    /**
     * Returns this object itself, not a copy, so changes made through it change the list entry.
     */
    public Document getDocument() {
        return this;
    }



}

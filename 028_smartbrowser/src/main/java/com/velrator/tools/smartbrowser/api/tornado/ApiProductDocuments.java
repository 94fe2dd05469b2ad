/*
 * Queries the "ProductDocuments" API in the "document" category for one part number, optionally
 * narrowed by family and document type, and exposes the returned documents by index. execute first
 * builds the encoded query string, then the inherited request-and-parse flow reads the JSON under
 * the "document" root into ProductDocumentData records. The index-based getters read those records
 * after execute returns, and they reflect only the latest call.
 */
package com.velrator.tools.smartbrowser.api.tornado;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.jsontransform.DocumentsDeserializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ApiProductDocuments extends ApiBase {

    private static final String STRING_API_CATEGORY = "document";
    private static final String STRING_API_NAME = "ProductDocuments";
    /**
     * Query fragments that makeApiParams joins with "&", e.g. "partNo=X&family=Y".
     */
    private static final String STRING_FORMAT_API_PARA_PARTNO = "partNo=%s";
    private static final String STRING_FORMAT_API_PARA_FAMILY = "family=%s";
    private static final String STRING_FORMAT_API_PARA_DOCTYPE = "documentType=%s";

    /**
     * Query string from the latest execute call, read by getApiParams when the URL is built.
     */
    private String strApiParams = "";

    /**
     * One document record. The numeric serialized names match the column keys "1" to "12" of each
     * Value element, and every field is read through DocumentsDeserializer.
     */
    public static class ProductDocumentData {
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("1") private String partNo;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("2") private String title;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("3") private String docTypeLv1;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("4") private String docTypeLv2;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("5") private String docNo;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("6") private String docURL;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("7") private String pdfFileName;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("8") private String issueDate;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("9") private String revision;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("10") private String size;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("11") private String note;
        @JsonAdapter(DocumentsDeserializer.class)
        @SerializedName("12") private String comment;

        // Constructor
        public ProductDocumentData() {
            // Any field whose column is missing from the reply stays null, because Gson only sets
            // the members present in the JSON.
            this.partNo = null;
            this.title = null;
            this.docTypeLv1 = null;
            this.docTypeLv2 = null;
            this.docNo = null;
            this.docURL = null;
            this.pdfFileName = null;
            this.issueDate = null;
            this.revision = null;
            this.size = null;
            this.note = null;
            this.comment = null;
        }

        // Getter
        public String getPartNo() { return this.partNo; }
        public String getTitle() { return this.title; }
        public String getDocTypeLv1() { return this.docTypeLv1; }
        public String getDocTypeLv2() { return this.docTypeLv2; }
        public String getDocNo() { return this.docNo; }
        public String getDocURL() { return this.docURL; }
        public String getPdfFileName() { return this.pdfFileName; }
        public String getIssueDate() { return this.issueDate; }
        public String getRevision() { return this.revision; }
        public String getSize() { return this.size; }
        public String getNote() { return this.note; }
        public String getComment() { return this.comment; }
        // Setter
        public void setPartNo(String str) { this.partNo = str; }
        public void setTitle(String str) { this.title = str; }
        public void setDocTypeLv1(String str) { this.docTypeLv1 = str; }
        public void setDocTypeLv2(String str) { this.docTypeLv2 = str; }
        public void setDocNo(String str) { this.docNo = str; }
        public void setDocURL(String str) { this.docURL = str; }
        public void setPdfFileName(String str) { this.pdfFileName = str; }
        public void setIssueDate(String str) { this.issueDate = str; }
        public void setRevision(String str) { this.revision = str; }
        public void setSize(String str) { this.size = str; }
        public void setNote(String str) { this.note = str; }
        public void setComment(String str) { this.comment = str; }
    }

    public ApiProductDocuments(int regionIndex) {
        super(regionIndex);
    }

    /**
     * The parameters are built before any request, so a blank partNo throws CANT_GET_INFO without
     * touching the network. family and docType may be blank, but trim is called on all three
     * arguments, so none may be null.
     */
    public void execute(String partNo, String family, String docType) throws SBCoreException {
        this.strApiParams = makeApiParams(partNo, family, docType);

        super.execute();
    }

    /**
     * Number of records from the last execute; 0 when the server answered "No result".
     */
    public int getCount() {
        ArrayList<Object> dataList = super.getResult();
        return dataList.size();
    }

    /**
     * Each indexed getter expects 0 <= index < getCount(). It casts the stored record to
     * ProductDocumentData, the class getType supplies to Gson.
     */
    public String getTitle(int index) {
        ArrayList<Object> dataList = super.getResult();
        ProductDocumentData data = (ProductDocumentData)dataList.get(index);
        return data.getTitle();
    }

    public String getDocumentNo(int index) {
        ArrayList<Object> dataList = super.getResult();
        ProductDocumentData data = (ProductDocumentData)dataList.get(index);
        return data.getDocNo();
    }

    public String getDocumentURL(int index) {
        ArrayList<Object> dataList = super.getResult();
        ProductDocumentData data = (ProductDocumentData)dataList.get(index);
        return data.getDocURL();
    }

    public String getRevision(int index) {
        ArrayList<Object> dataList = super.getResult();
        ProductDocumentData data = (ProductDocumentData)dataList.get(index);
        return data.getRevision();
    }

    public String getIssueDate(int index) {
        ArrayList<Object> dataList = super.getResult();
        ProductDocumentData data = (ProductDocumentData)dataList.get(index);
        return data.getIssueDate();
    }

    @Override
    protected String getApiCategory() {
        return STRING_API_CATEGORY;
    }

    @Override
    protected String getApiName() {
        return STRING_API_NAME;
    }

    @Override
    protected String getApiParams() {
        return strApiParams;
    }

    /**
     * Trims each argument and URL-encodes it as UTF-8, so spaces become "+". Blank family or
     * docType values are left out. Example: partNo " AB 12 ", family "", docType "Manual" gives
     * "partNo=AB+12&documentType=Manual".
     */
    private String makeApiParams(String partNo, String family, String docType) throws SBCoreException {
        String strParams = "";

        if (partNo.trim().isEmpty()) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, null);
        }

        try {
            String strEncodePartNo = URLEncoder.encode(partNo.trim(), "UTF-8");
            strParams = String.format(STRING_FORMAT_API_PARA_PARTNO, strEncodePartNo);

            if (!family.trim().isEmpty()) {
                String strEncodeFamily = URLEncoder.encode(family.trim(), "UTF-8");
                strParams += "&" + String.format(STRING_FORMAT_API_PARA_FAMILY, strEncodeFamily);
            }

            if (!docType.trim().isEmpty()) {
                String strEncodeDocType = URLEncoder.encode(docType.trim(), "UTF-8");
                strParams += "&" + String.format(STRING_FORMAT_API_PARA_DOCTYPE, strEncodeDocType);
            }

        } catch (UnsupportedEncodingException e) {
            throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_INFO, e);
        }

        return strParams;
    }

    /**
     * The records are read from the "document" member of the reply.
     */
    @Override
    protected String getJsonRootKey() {
        return "document";
    }

    /**
     * Gson maps each Value element into this class, which is what the indexed getters cast back
     * to.
     */
    @Override
    protected Class<?> getType() {
        return ProductDocumentData.class;
    }

    @Override
    @Deprecated(since="2.2", forRemoval=true)
    protected Class getDataClass() {
        return ProductDocumentData.class;
    }

}

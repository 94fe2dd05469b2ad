package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.internal.notification.SBAction;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.utils.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The document class.<br>
 * Document class has document information data.<br>
 * ex. Title, DocumentNo, URL, UpdateType, SampleCodeInfo, etc...<br>
 */
public class Document {

	/** Document type **/
	private DocumentType eDocType;
	/** Region data **/
	private Region region;
	/** Title **/
	private String strTitle;
	/** Revision number **/
	private String strRevisionNo;
	/** Issue date **/
	private String strIssueDate;
	/** Document number **/
	private String strDocumentNo;
	/** Document URL **/
	private String strDocumentURL;
	/** Document update type **/
	private DocumentUpdateType eUpdateType;
	/** Document is readed **/
	private boolean bIsReaded;
	/** Document is sample code? **/
	private boolean bIsSampleCode;
	/** Sample code download URL **/
	private String strSampleCodeDownloadURL;
	/** Sample code ZIP URL **/
	private String strSampleCodeZipURL;
	/** Product information list **/
	private ArrayList<String> listProductInfo;
	/** Function information list **/
	private ArrayList<String> listFunctionInfo;
	/** Application information list **/
	private ArrayList<String> listApplicationInfo;
	/** Related product information list **/
	private List<String> listRelatedProductInfo;
	/** Document type sub **/
	private String strDocTypeSub;
	/** New expired date **/
	private String strNewExpiredDate;
	/** Update expired date **/
	private String strUpdateExpiredDate;

	//Notification field
	private boolean isExecuted;

	/**
	 * The fields from here on carry notification data; two DTYPE_NOTIFICATION documents are equal
	 * when their messageId values match.
	 */
	private String providerId;

	private String receivedDate;

	private String categoryId;

	private String messageId;

	private String messageContents;

	private List<SBAction> messageActions;

	/**
	 * getUpdateType() return value type.<br>
	 * DUTYPE_NEW : New document<br>
	 * DUTYPE_UP : Updated document<br>
	 * DUTYPE_NONE : Unchanged document
	 */
	public enum DocumentUpdateType {
		DUTYPE_NEW,
		DUTYPE_UP,
		DUTYPE_NONE
	};

	/**
	 * getDocumentType() return value type.<br>
	 * DTYPE_UM : User document<br>
	 * DTYPE_TU : Tool document<br>
	 * DTYPE_AN : Application note document<br>
	 * DTYPE_TN : Technical note document<br>
	 */
	public enum DocumentType {
		DTYPE_UM,
		DTYPE_TU,
		DTYPE_AN,
		DTYPE_TN,
		/**
		 * Two documents of this type are equal when their sample code ZIP URLs match, not their
		 * document URLs.
		 */
		DTYPE_NOTIFICATION,
		DTYPE_CONTEXT_HELP,
		DTYPE_BOARD_DESCRIPTION
	};

	/**
	 * Constructor.
	 * @param docType DocumentType
	 */
	public Document(DocumentType docType) {
		eDocType = docType;
		region = null;
		strTitle = null;
		strRevisionNo = null;
		strIssueDate = null;
		strDocumentNo = null;
		strDocumentURL = null;
		// A new document starts unchanged and unread; the list makers set both later from the
		// expiry dates and the local PDF.
		eUpdateType = DocumentUpdateType.DUTYPE_NONE;
		bIsReaded = false;
		bIsSampleCode = false;
		strSampleCodeDownloadURL = null;
		strSampleCodeZipURL = null;
		// The info lists and messageActions start empty and are only cleared or appended to, never
		// replaced, so their getters never return null.
		listProductInfo = new ArrayList<String>();
		listFunctionInfo = new ArrayList<String>();
		listApplicationInfo = new ArrayList<String>();
		listRelatedProductInfo = new ArrayList<String>();
		strDocTypeSub = null;
		strNewExpiredDate = null;
		strUpdateExpiredDate = null;
		isExecuted = false;
		providerId = null;
		receivedDate = null;
		categoryId = null;
		messageId = null;
		messageContents = null;
		messageActions = new ArrayList<SBAction>();
	}

	/**
	 * Two notifications compare by message id, and two board descriptions compare by sample code
	 * ZIP URL. Every other pairing, including one notification against another type, compares
	 * document URLs.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof Document) {
			Document objD = (Document)obj;
			// The message id rule applies only when both sides are notifications.
			if (objD.getDocumentType() == DocumentType.DTYPE_NOTIFICATION &&
					getDocumentType() == DocumentType.DTYPE_NOTIFICATION){
				result = objD.getMessageId().equals(getMessageId());
			} else if (objD.getDocumentType() == DocumentType.DTYPE_BOARD_DESCRIPTION &&
					getDocumentType() == DocumentType.DTYPE_BOARD_DESCRIPTION){
				result = objD.getSampleCodeZipURL().equals(getSampleCodeZipURL());
			} else {
				// Equal if document url is equal.
				if (objD.getDocumentURL() == null ? getDocumentURL() != null : !(objD.getDocumentURL().equals(getDocumentURL()))) {
					return false;
				}
				return true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The key feeding the hash follows the rule in equals for this document's type: message id
		// for notifications, sample code ZIP URL for board descriptions, otherwise the document
		// URL; a null key hashes to 0.
		int hash = 0;
		String key = getDocumentType() == DocumentType.DTYPE_NOTIFICATION ? getMessageId()
				: getDocumentType() == DocumentType.DTYPE_BOARD_DESCRIPTION ? getSampleCodeZipURL()
				: getDocumentURL();
		hash += key == null ? 0 : key.hashCode();
		return hash;
	}

	/**
	 * Get document type.
	 * @return DocumentType
	 */
	public DocumentType getDocumentType() {
		return eDocType;
	}

	/**
	 * Get ragion data.
	 * @return Region
	 */
	public Region getRegion() {
		return region;
	}

	/**
	 * Get title.
	 * @return Document title
	 */
	public String getTitle() {
		return strTitle;
	}

	/**
	 * Get revision number.
	 * @return Revision number
	 */
	public String getRevisionNo() {
		return strRevisionNo;
	}

	/**
	 * Get issue date.
	 * @return Issue date
	 */
	public String getIssueDate() {
		return strIssueDate;
	}

	/**
	 * Get document number.
	 * @return Document number
	 */
	public String getDocumentNo() {
		return strDocumentNo;
	}

	/**
	 * Get download document URL.
	 * @return Download document URL
	 */
	public String getDocumentURL() {
		return strDocumentURL;
	}

	/**
	 * Get document update type.
	 * @return DocumentUpdateType
	 */
	public DocumentUpdateType getUpdateType() {
		return eUpdateType;
	}

	/**
	 * Get document readed flag.
	 * @return True:readed document, False:unread document
	 */
	public boolean getIsReaded() {
		return bIsReaded;
	}

	/**
	 * Get document sample code flag.
	 * @return True:sample code data, False:not sample code
	 */
	public boolean getIsSampleCode() {
		return bIsSampleCode;
	}

	/**
	 * Get sample code download URL.
	 * @return Sample code download URL
	 */
	public String getSampleCodeDownloadURL() {
		return strSampleCodeDownloadURL;
	}

	/**
	 * Get sample code ZIP URL.
	 * @return Sample code ZIP URL
	 */
	public String getSampleCodeZipURL() {
		return strSampleCodeZipURL;
	}

	/**
	 * Get product list.
	 * @return Product list
	 */
	public ArrayList<String> getProductInfoList() {
		// Returns the live list, not a copy, so changes made by the caller show up in this
		// document.
		return listProductInfo;
	}

	/**
	 * Get function list.
	 * @return Function list
	 */
	public ArrayList<String> getFunctionInfoList() {
		return listFunctionInfo;
	}

	/**
	 * Get application list.
	 * @return Application list
	 */
	public ArrayList<String> getApplicationInfoList() {
		return listApplicationInfo;
	}

	/**
	 * Get related product list.
	 * @return Related product list
	 */
	public List<String> getRelatedProductInfoList() {
		return listRelatedProductInfo;
	}

	/**
	 * Get document type sub.
	 * @return Document type sub
	 */
	public String getDocTypeSub() {
		return strDocTypeSub;
	}

	/**
	 * Get new expired date.
	 * @return New expired date
	 */
	public String getNewExpiredDate() {
		return strNewExpiredDate;
	}

	/**
	 * Get update expired date.
	 * @return Update expired date
	 */
	public String getUpdateExpiredDate() {
		return strUpdateExpiredDate;
	}

	/**
	 * Get check executed.
	 * @return flag of executed
	 */
	public boolean getIsExecuted() {
		return isExecuted;
	}

	/**
	 * Get provider id.
	 * @return provider id
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * Get received date.
	 * @return received date
	 */
	public String getReceivedDate() {
		return receivedDate;
	}

	/**
	 * Get category id.
	 * @return category id
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Get message id.
	 * @return message id
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Get message contents.
	 * @return message contents
	 */
	public String getMessageContents() {
		return messageContents;
	}

	/**
	 * Get message actions.
	 * @return message actions
	 */
	public List<SBAction> getMessageActions(){
		// Returns a copy, so the caller can edit the result without touching this document's
		// actions.
		return new ArrayList<SBAction>(messageActions);
	}

	/********
	 * Set Method to document data.
	 ********/

	/**
	 * Set region data.
	 * @param reg Region data
	 */
	public void setRegion(Region reg) {
		region = reg;
	}

	/**
	 * Set title.
	 * @param title Document title
	 */
	public void setTitle(String title) {
		strTitle = title;
		// A null title is stored as null and skips the clean-up.
		if (strTitle != null) {
			// Replace <br> -> " " (space)
			strTitle = strTitle.replaceAll("\r\n", "  ");
			strTitle = strTitle.replaceAll("<br>", " ");
			strTitle = strTitle.replaceAll("<BR>", " ");
			strTitle = strTitle.replaceAll("<br/>", " ");
			strTitle = strTitle.replaceAll("<BR/>", " ");
			strTitle = strTitle.replaceAll("<br />", " ");
			strTitle = strTitle.replaceAll("<BR />", " ");
			// Delete <sup></sup> tag
			strTitle = strTitle.replaceAll("<sup>", "");
			strTitle = strTitle.replaceAll("</sup>", "");
			strTitle = strTitle.replaceAll("<SUP>", "");
			strTitle = strTitle.replaceAll("</SUP>", "");
		}
	}

	/**
	 * Set revision number.
	 * @param revisionNo Revision number
	 */
	public void setRevisionNo(String revisionNo) {
		strRevisionNo = revisionNo;
	}

	/**
	 * Set issue date.
	 * @param issueDate Issue date
	 */
	public void setIssueDate(String issueDate) {
		strIssueDate = issueDate;
	}

	/**
	 * Set document number.
	 * @param documentNo Document number
	 */
	public void setDocumentNo(String documentNo) {
		strDocumentNo = documentNo;
	}

	/**
	 * Set document URL.
	 * @param documentURL Document download URL
	 */
	public void setDocumentURL(String documentURL) {
		strDocumentURL = documentURL;
	}

	/**
	 * Set update type.
	 * @param updateType UpdateType<br>
	 * DUTYPE_NEW : New document<br>
	 * DUTYPE_UP : Updated document<br>
	 * DUTYPE_NONE : Unchanged document
	 */
	public void setUpdateType(DocumentUpdateType updateType) {
		eUpdateType = updateType;
	}

	/**
	 * Set update type.
	 * @param dateNow Date of update document check
	 * @param newExpiredDate New expired date
	 * @param updateExpiredDate Update expired date
	 */
	public void setUpdateType(Date dateNow, String newExpiredDate, String updateExpiredDate) {

		// Set expired date
		strNewExpiredDate = newExpiredDate;
		// Both expiry dates are stored before the try, so they are kept even when the day
		// calculation fails.
		strUpdateExpiredDate = updateExpiredDate;

		try {
			// A null expiry date gets the value 1, which never passes the <= 0 test, so a missing
			// date can never make the document New or Up.
			int daysFromNewExpiredDate = (newExpiredDate == null) ? 1 : UtilDate.differenceDays(dateNow, newExpiredDate);
			int daysFromUpdateExpiredDate = (updateExpiredDate == null) ? 1 : UtilDate.differenceDays(dateNow, updateExpiredDate);
			// New is checked first and takes priority: when both results are 0 or less, the type
			// is DUTYPE_NEW, not DUTYPE_UP.
			if (daysFromNewExpiredDate <= 0) {
				// [New]
				setUpdateType(DocumentUpdateType.DUTYPE_NEW);
			} else if (daysFromUpdateExpiredDate <= 0) {
				// [Up]
				setUpdateType(DocumentUpdateType.DUTYPE_UP);
			} else {
				// [None]
				setUpdateType(DocumentUpdateType.DUTYPE_NONE);
			}
		} catch (SBCoreException e) {
			// A date that UtilDate cannot handle gives DUTYPE_NONE, and the caller carries on with
			// the list instead of getting an exception.
			e.printStackTrace();
			setUpdateType(DocumentUpdateType.DUTYPE_NONE);
		}

	}

	/**
	 * Set update type from document issue date.(It is old method.)
	 * @param dateNow Date of update document check
	 * @param issueDate Issue date
	 * @param revisionNo Revision number
	 */
	public void setUpdateTypeOLD(Date dateNow, String issueDate, String revisionNo) {
		try {
			// Search number of days between update date and current date
			int daysFromIssueDate = UtilDate.differenceDays(dateNow, issueDate);
			// Exactly 60 days still counts. Example: 45 days with "rev.1.00" gives DUTYPE_NEW,
			// since case is ignored. 45 days with "Rev.2.00" gives DUTYPE_UP, and 61 days gives
			// DUTYPE_NONE.
			if (daysFromIssueDate <= 60) {			// within 60 days from update date
				// Check First Edition or not?
				setUpdateType("Rev.1.00".compareToIgnoreCase(revisionNo) == 0 ? DocumentUpdateType.DUTYPE_NEW : DocumentUpdateType.DUTYPE_UP);
			} else {
				setUpdateType(DocumentUpdateType.DUTYPE_NONE);
			}
		} catch (SBCoreException e) {
			// As in setUpdateType, a date that cannot be handled falls back to DUTYPE_NONE.
			e.printStackTrace();
			setUpdateType(DocumentUpdateType.DUTYPE_NONE);
		}
	}

	/**
	 * Set document readed flag.
	 * @param isReaded True:readed document, False:unread document
	 */
	public void setIsReaded(boolean isReaded) {
		bIsReaded = isReaded;
	}

	/**
	 * Set document sample code flag.
	 * @param isSampleCode True:sample code data, False:not sample code
	 */
	public void setIsSampleCode(boolean isSampleCode) {
		bIsSampleCode = isSampleCode;
	}

	/**
	 * Set document sample code flag.
	 * @param samplecodeZipURL Sample code ZIP URL
	 */
	public void setIsSampleCode(String samplecodeZipURL) {
		// Only null clears the flag; any non-null string marks the document as sample code.
		if (samplecodeZipURL == null) {
			setIsSampleCode(false);
		} else {
			setIsSampleCode(true);
		}
	}

	/**
	 * Set sample code download URL.
	 * @param samplecodeDownloadURL Sample code download URL
	 */
	public void setSampleCodeDownloadURL(String samplecodeDownloadURL) {
		strSampleCodeDownloadURL = samplecodeDownloadURL;
	}

	/**
	 * Set sample code ZIP URL.
	 * @param samplecodeZipURL Sample code ZIP URL
	 */
	public void setSampleCodeZipURL(String samplecodeZipURL) {
		strSampleCodeZipURL = samplecodeZipURL;
	}

	/**
	 * Set product list.
	 * @param infos products list
	 */
	public void setProductInfoList(final List<String> infos) {
		// The elements are copied into this document's own list, so later changes to infos do not
		// reach it. A null argument leaves the list empty.
		listProductInfo.removeAll(listProductInfo);
		if (infos != null) {
			listProductInfo.addAll(infos);
		}
	}

	/**
	 * Add a product and it sets it to product list.
	 * @param info product info
	 */
	public void addProductInfoList(String info) {
		listProductInfo.add(info);
	}

	/**
	 * Set function list.
	 * @param infos functions list
	 */
	public void setFunctionInfoList(final List<String> infos) {
		// Same clear-then-copy rule as setProductInfoList.
		listFunctionInfo.removeAll(listFunctionInfo);
		if (infos != null) {
			listFunctionInfo.addAll(infos);
		}
	}

	/**
	 * Add a function and it sets it to function list.
	 * @param info function info
	 */
	public void addFunctionInfoList(String info) {
		listFunctionInfo.add(info);
	}

	/**
	 * Set application list.
	 * @param infos application list
	 */
	public void setApplicationInfoList(final List<String> infos) {
		// Same clear-then-copy rule as setProductInfoList.
		listApplicationInfo.removeAll(listApplicationInfo);
		if (infos != null) {
			listApplicationInfo.addAll(infos);
		}
	}

	/**
	 * Add a application and it sets it to application list.
	 * @param info application info
	 */
	public void addApplicationInfoList(String info) {
		listApplicationInfo.add(info);
	}

	/**
	 * Set related product info.
	 * @param infos related product info
	 */
	public void setRelatedProductInfoList(final List<String> infos) {
		// Same clear-then-copy rule as setProductInfoList.
		listRelatedProductInfo.removeAll(listRelatedProductInfo);
		if (infos != null) {
			listRelatedProductInfo.addAll(infos);
		}
	}

	/**
	 * Add a related product and it sets it to related product list.
	 * @param info related product info
	 */
	public void addRelatedProductInfoList(String info) {
		listRelatedProductInfo.add(info);
	}

	/**
	 * Set document type sub.
	 * @param docTypeSub Document type sub
	 */
	public void setDocTypeSub(String docTypeSub) {
		strDocTypeSub = docTypeSub;
	}

	/**
	 * Set new expired date.
	 * @param newExpiredDate New expired date
	 */
	public void setNewExpiredDate(String newExpiredDate) {
		strNewExpiredDate = newExpiredDate;
	}

	/**
	 * Set update expired date.
	 * @param updateExpiredDate Update expired date
	 */
	public void setUpdateExpiredDate(String updateExpiredDate) {
		strUpdateExpiredDate = updateExpiredDate;
	}

	/**
	 * Set work check flag.
	 * @param isExecuted flag of executed
	 */
	public void setIsExecuted(boolean isExecuted) {
		this.isExecuted = isExecuted;
	}

	/**
	 * Set provider id.
	 * @param providerId provider id
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Set received date.
	 * @param receivedDate received date
	 */
	public void setReceivedDate(String receivedDate) {
		this.receivedDate = receivedDate;
	}

	/**
	 * Set category id.
	 * @param categoryId category id
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Set message id.
	 * @param messageId message id
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * Set message contents.
	 * @param messageContents message contents
	 */
	public void setMessageContents(String messageContents) {
		this.messageContents = messageContents;
	}

	/**
	 * Set message actions.
	 * @param messageActions message actions
	 */
	public void setMessageActions(List<SBAction> messageActions) {
		// The elements are copied rather than the caller's list being kept, so getMessageActions
		// hands out copies of a list only this document changes. A null argument leaves it empty.
		this.messageActions.clear();
		if (messageActions != null){
			this.messageActions.addAll(messageActions);
		}
	}

}

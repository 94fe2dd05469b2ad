package com.velrator.tools.smartbrowser.api.tornado;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.jsontransform.DocumentsDeserializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class ApiProductDocuments2.
 * 
 * ドキュメント情報取得APIを利用するクラスです。
 * 検索条件はpartNo（必須）、family、documentType（任意）から可能。
 * 利用時には以下の手順です。
 * 1.	検索条件をexecuteメソッドに指定する。
 * 2.	件数を getCountメソッドから取得する。
 * 3.	個別の情報を、種類別に取り出す。
 */
public class ApiProductDocuments2 extends ApiBase {

	/** ドキュメント情報取得API商品情報のStructureクラスです. */
	public static class ProductDocument2Data {

		/** part no. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "1")
		private String partNo = null;

		/** document title. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "2")
		private String title = null;

		/** document type01. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "3")
		private String docTypeLv1 = null;

		/** document type02. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "4")
		private String docTypeLv2 = null;

		/** document no. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "5")
		private String docNo = null;

		/** document url. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "6")
		private String docURL = null;

		/** PDFファイル名. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "7")
		private String pdfFileName = null;

		/** issued_date. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "8")
		private String issueDate = null;

		/** document revision. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "9")
		private String revision = null;

		/** document file size. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "10")
		private String size = null;

		/** document note. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "11")
		private String note = null;

		/** document comment. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "12")
		private String comment = null;

		/** family name. */
		@SerializedName(value = "13")
		private List<String> familyName = null;

		/** document function. */
		@SerializedName(value = "14")
		private List<String> function = null;

		/** application and technology. */
		@SerializedName(value = "15")
		private List<String> appAndTechno = null;

		/** related product. */
		@SerializedName(value = "16")
		private List<String> relatedProduct = null;

		/** document zip download url. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "17")
		private String zipDownloadSiteURL = null;

		/** document zip url. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "18")
		private String zipURL = null;

		/** New expiration date. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "19")
		private String newExpiredDate = null;

		/** Update expiration date. */
		@JsonAdapter(DocumentsDeserializer.class)
		@SerializedName(value = "20")
		private String updateExpiredDate = null;

		/**
		 * get part no.
		 * @return part no
		 */
		public String getPartNo() {
			// Every String getter goes through unifyNullData, so a field holding the literal text
			// "NULL" reads back as null. The stored value itself stays unchanged.
			return unifyNullData(this.partNo);
		}

		/**
		 * get document title.
		 * @return document title
		 */
		public String getTitle() {
			return unifyNullData(this.title);
		}

		/**
		 * get document type01.
		 * @return document type01
		 */
		public String getDocTypeLv1() {
			return unifyNullData(this.docTypeLv1);
		}

		/**
		 * get document type02.
		 * @return document type02
		 */
		public String getDocTypeLv2() {
			return unifyNullData(this.docTypeLv2);
		}

		/**
		 * get document no.
		 * @return document no
		 */
		public String getDocNo() {
			return unifyNullData(this.docNo);
		}

		/**
		 * get document url.
		 * @return document url
		 */
		public String getDocURL() {
			return unifyNullData(this.docURL);
		}

		/**
		 * get PDFファイル名.
		 * @return PDFファイル名
		 */
		public String getPdfFileName() {
			return unifyNullData(this.pdfFileName);
		}

		/**
		 * get issued_date.
		 * @return issue date
		 */
		public String getIssueDate() {
			return unifyNullData(this.issueDate);
		}

		/**
		 * get document revision.
		 * @return document revision
		 */
		public String getRevision() {
			return unifyNullData(this.revision);
		}

		/**
		 * get document file size.
		 * @return document file size
		 */
		public String getSize() {
			return unifyNullData(this.size);
		}

		/**
		 * get document note.
		 * @return document note
		 */
		public String getNote() {
			return unifyNullData(this.note);
		}

		/**
		 * get document comment.
		 * @return document comment
		 */
		public String getComment() {
			return unifyNullData(this.comment);
		}

		/**
		 * get family name.
		 * @return family name
		 */
		public List<String> getFamilyName() {
			// List fields skip the "NULL" conversion and return the stored list itself, so a
			// caller's changes reach this object. The result is null when the field was never set
			// or deserialized.
			return this.familyName;
		}

		/**
		 * get document function.
		 * @return document function
		 */
		public List<String> getFunction() {
			return this.function;
		}

		/**
		 * get application and technology.
		 * @return application and technology
		 */
		public List<String> getAppAndTechno() {
			return this.appAndTechno;
		}

		/**
		 * get related product.
		 * @return related product
		 */
		public List<String> getRelatedProduct() {
			return this.relatedProduct;
		}

		/**
		 * get document zip download site url.
		 * @return document zip download site url
		 */
		public String getZipDownloadSiteURL() {
			return unifyNullData(this.zipDownloadSiteURL);
		}

		/**
		 * get document zip url.
		 * @return document zip url
		 */
		public String getZipURL() {
			return unifyNullData(this.zipURL);
		}

		/**
		 * get New expiration date.
		 * @return New expiration date
		 */
		public String getNewExpiredDate() {
			return unifyNullData(this.newExpiredDate);
		}

		/**
		 * get Update expiration date.
		 * @return Update expiration date
		 */
		public String getUpdateExpiredDate() {
			return unifyNullData(this.updateExpiredDate);
		}

		/**
		 * NULLデータを統一する.
		 * APIのレスポンスに含まれるNULLデータを null に統一します。
		 */
		private String unifyNullData(String data) {
			// Only the exact, case-sensitive text "NULL" maps to null. "null", " NULL" and the
			// empty string are returned as they are.
			if (data != null) {
				if (data.equals("NULL")) {
					return null;
				}
			}
			return data;
		}

		/**
		 * set part no.
		 * @param partNo set part no
		 */
		public void setPartNo(String partNo) {
			// Setters store the raw value. A value of "NULL" set here still reads back as null
			// through the matching getter.
			this.partNo = partNo;
		}

		/**
		 * set document title.
		 * @param title set document title
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * set document type01.
		 * @param docTypeLv1 set document type01
		 */
		public void setDocTypeLv1(String docTypeLv1) {
			this.docTypeLv1 = docTypeLv1;
		}

		/**
		 * set document type02.
		 * @param docTypeLv2 set document type02
		 */
		public void setDocTypeLv2(String docTypeLv2) {
			this.docTypeLv2 = docTypeLv2;
		}

		/**
		 * set document no.
		 * @param docNo set document no
		 */
		public void setDocNo(String docNo) {
			this.docNo = docNo;
		}

		/**
		 * set document url.
		 * @param docURL set document url
		 */
		public void setDocURL(String docURL) {
			this.docURL = docURL;
		}

		/**
		 * set PDFファイル名.
		 * @param pdfFileName set PDFファイル名
		 */
		public void setPdfFileName(String pdfFileName) {
			this.pdfFileName = pdfFileName;
		}

		/**
		 * set issued_date.
		 * @param issueDate set issued_date.
		 */
		public void setIssueDate(String issueDate) {
			this.issueDate = issueDate;
		}

		/**
		 * set document revision.
		 * @param revision set document revision
		 */
		public void setRevision(String revision) {
			this.revision = revision;
		}

		/**
		 * set document file size.
		 * @param size set document file size
		 */
		public void setSize(String size) {
			this.size = size;
		}

		/**
		 * set document note.
		 * @param note set document note
		 */
		public void setNote(String note) {
			this.note = note;
		}

		/**
		 * set document comment.
		 * @param comment set document comment
		 */
		public void setComment(String comment) {
			this.comment = comment;
		}

		/**
		 * set family name.
		 * @param familyName set family name
		 */
		public void setFamilyName(List<String> familyName) {
			this.familyName = familyName;
		}

		/**
		 * set document function.
		 * @param function set document function
		 */
		public void setFunction(List<String> function) {
			this.function = function;
		}

		/**
		 * set application and technology.
		 * @param appAndTechno application and technology
		 */
		public void setAppAndTechno(List<String> appAndTechno) {
			this.appAndTechno = appAndTechno;
		}

		/**
		 * set related product.
		 * @param relatedProduct related product
		 */
		public void setRelatedProduct(List<String> relatedProduct) {
			this.relatedProduct = relatedProduct;
		}

		/**
		 * set document zip download site url.
		 * @param zipDownloadSiteURL document zip download site url
		 */
		public void setZipDownloadSiteURL(String zipDownloadSiteURL) {
			this.zipDownloadSiteURL = zipDownloadSiteURL;
		}

		/**
		 * set document zip url.
		 * @param zipURL document zip url
		 */
		public void setZipURL(String zipURL) {
			this.zipURL = zipURL;
		}

		/**
		 * set New expiration date.
		 * @param newExpiredDate New expiration date
		 */
		public void setNewExpiredDate(String newExpiredDate) {
			this.newExpiredDate = newExpiredDate;
		}

		/**
		 * set Update expiration date.
		 * @param updateExpiredDate Update expiration date
		 */
		public void setUpdateExpiredDate(String updateExpiredDate) {
			this.updateExpiredDate = updateExpiredDate;
		}

	}


	/** The Constant STRING_API_CATEGORY. */
	private static final String STRING_API_CATEGORY = "document";
	/** The Constant STRING_API_NAME. */
	private static final String STRING_API_NAME = "ProductDocuments2";

	/** The Constant STRING_FORMAT_API_PARA_PARTNO. */
	private static final String STRING_FORMAT_API_PARA_PARTNO = "partNo=%s";
	/** The Constant STRING_FORMAT_API_PARA_FAMILY. */
	private static final String STRING_FORMAT_API_PARA_FAMILY = "family=%s";
	/** The Constant STRING_FORMAT_API_PARA_DOCTYPE. */
	private static final String STRING_FORMAT_API_PARA_DOCTYPE = "documentType=%s";

	/** The api common parameters. */
	private String strApiParams = "";


	/**
	 * Instantiates a new api product documents2.
	 *
	 * @param regionIndex the region index passed to the base class
	 */
	public ApiProductDocuments2(int regionIndex) {
		super(regionIndex);
	}


	/**
	 * APIを実行します.
	 * @param partNo 検索条件 partNo（必須）
	 * @param family 検索条件 family
	 * @param documentType 検索条件 documentType
	 * @exception SBCoreException パラメータ不正や接続異常が発生時にエラーを通知
	 */
	public void execute(String partNo, String family, String documentType) throws SBCoreException {
		// The parameters are built and stored before the request runs, because the base class
		// reads them back through getApiParams(). If makeApiParams throws, super.execute() is not
		// reached and strApiParams keeps the previous call's value.
		this.strApiParams = makeApiParams(partNo, family, documentType);
		super.execute();
	}


	/**
	 * APIを実行します.
	 * @param partNo 検索条件 partNo（必須）
	 * @param family 検索条件 family
	 * @param documentType 検索条件 documentType
	 * @param monitor プログレスモニターのインスタンス
	 * @exception SBCoreException パラメータ不正や接続異常が発生時にエラーを通知
	 */
	public void execute(String partNo, String family, String documentType ,IProgressMonitor monitor) throws SBCoreException {
		// Same order as the overload above. The monitor is only passed on to the base class.
		this.strApiParams = makeApiParams(partNo, family, documentType);
		super.execute(monitor);
	}


	/**
	 * 取得結果の件数を取得します.
	 * @return 件数
	 */
	public int getCount() {
		// Size of the base class's result list. It is the exclusive upper bound for getResultData
		// indexes.
		ArrayList<Object> al = super.getResult();
		return al.size();
	}


	/**
	 * 取得結果のデータを取得します.
	 * @param index Index
	 * @return 該当のデータ
	 */
	public ProductDocument2Data getResultData(int index) {
		ArrayList<Object> al = super.getResult();
		// The index must lie in 0 to getCount()-1, or ArrayList.get throws
		// IndexOutOfBoundsException. An element of any other class makes the cast throw
		// ClassCastException.
		ProductDocument2Data data = (ProductDocument2Data)al.get(index);
		return data;
	}


	/* (非 Javadoc)
	 *
	 * 基底クラスメソッドをオーバライドします.
	 *
	 * @see com.velrator.tools.smartbrowser.api.tornado.ApiBase#getApiCategory()
	 */
	@Override
	protected String getApiCategory() {
		// getJsonRootKey() returns the same constant, so changing it changes both the API category
		// and the JSON root key.
		return STRING_API_CATEGORY;
	}


	/* (非 Javadoc)
	 *
	 * 基底クラスメソッドをオーバライドします.
	 *
	 * @see com.velrator.tools.smartbrowser.api.tornado.ApiBase#getApiName()
	 */
	@Override
	protected String getApiName() {
		return STRING_API_NAME;
	}


	/* (非 Javadoc)
	 *
	 * 基底クラスメソッドをオーバライドします.
	 *
	 * @see com.velrator.tools.smartbrowser.api.tornado.ApiBase#getApiParams()
	 */
	@Override
	protected String getApiParams() {
		return this.strApiParams;
	}


	/**
	 * APIパラメータを作成します
	 *
	 * @param partNo the part no
	 * @param family the family
	 * @param documentType the document type
	 * @return the string
	 * @throws SBCoreException
	 */
	private String makeApiParams(String partNo, String family, String documentType) throws SBCoreException {
		// partNo, family and documentType must all be non-null, because each is trimmed without a
		// check. A null throws NullPointerException rather than SBCoreException. Pass an empty
		// string to leave an optional condition out.
		String buf = "";

		// 必須
		if (partNo.trim().isEmpty() == true) {
			// A blank or whitespace-only partNo is rejected before any encoding, with no cause
			// attached.
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_INFO, null);
		}

		try {
			// 必須
			String partNoEnc = URLEncoder.encode(partNo.trim(),"UTF-8");
			String partNoTmp = String.format(STRING_FORMAT_API_PARA_PARTNO, partNoEnc);
			// partNo always comes first, so each optional condition is appended with a leading
			// "&". For example, partNo "X1", family "" and documentType "Manual" give
			// "partNo=X1&documentType=Manual".
			buf = partNoTmp;

			// 任意
			if (family.trim().isEmpty() == false) {
				String familyEnc = URLEncoder.encode(family.trim(),"UTF-8");
				String familyTmp = String.format(STRING_FORMAT_API_PARA_FAMILY, familyEnc);
				buf += "&" + familyTmp;
			}

			// 任意
			if (documentType.trim().isEmpty() == false) {
				String documentTypeEnc = URLEncoder.encode(documentType.trim(),"UTF-8");
				String docTypeTmp = String.format(STRING_FORMAT_API_PARA_DOCTYPE, documentTypeEnc);
				buf += "&" + docTypeTmp;
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run. It turns the checked exception into CANT_GET_INFO.
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_INFO, e);
		}

		return buf;
	}


	/* (非 Javadoc)
	 *
	 * 基底クラスメソッドをオーバライドします.
	 *
	 * @see com.velrator.tools.smartbrowser.api.tornado.ApiBase#getJsonRootKey()
	 */
	@Override
	protected String getJsonRootKey() {
		return STRING_API_CATEGORY;
	}


	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.api.tornado.ApiBase#getType()
	 */
	@Override
	protected Class<?> getType() {
		// Returns the same class as getDataClass() while both methods exist.
		return ProductDocument2Data.class;
	}


	/**
	 * @deprecated
	 * 本メソッドは {@link #getType()} に置き換えられます。
	 */
	@Override
	@Deprecated(since = "2.2", forRemoval = true)
	protected Class getDataClass() {
		return ProductDocument2Data.class;
	}


	/**
	 * @deprecated
	 * 本メソッドは {@link #getType()} に置き換えられます。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	@Deprecated(since = "2.2", forRemoval = true)
	protected Map createClassMap() {
		// Keys are the Java field names of the four List fields, not their serialized names "13"
		// to "16". Each maps to the element type String.
		Map<String, Class> classMap = new HashMap<String, Class>();

		classMap.put("familyName", String.class);
		classMap.put("function", String.class);
		classMap.put("appAndTechno", String.class);
		classMap.put("relatedProduct", String.class);

		return classMap;
	}

}

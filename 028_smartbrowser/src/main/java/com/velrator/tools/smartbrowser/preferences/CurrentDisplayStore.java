package com.velrator.tools.smartbrowser.preferences;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.notification.SBAction;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo;
import com.velrator.tools.smartbrowser.utils.UtilDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Stores [Common]Current display information.
 */
public class CurrentDisplayStore {

	/**
	 * Used both to join and to split. split treats it as a regular expression, and ";" has no
	 * special meaning there.
	 */
	private static final String		REGEX_ANINFOLIST	= ";";

	/**
	 * Instance-scope node shared by every CurrentDisplayStore, so all instances read and write the
	 * same keys.
	 */
	private Preferences prefs = InstanceScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");

	/* CURRENT INFORMATION */

	/**
	 * Saves current display target MCU information.
	 *
	 * @param currentTargetMcu
	 *            Current display target MCU information.
	 * @throws SBCoreException
	 */
	public void saveCurrentTargetMcu(TargetMcuInfo currentTargetMcu) throws SBCoreException {

		String strFamilyName = currentTargetMcu.getFamilyName();
		String strGroupName = currentTargetMcu.getGroupName();
		String strDeviceName = currentTargetMcu.getDeviceName();

		// The three keys are put in memory first and persisted together by the single flush below.
		// If flush fails, the in-memory node still holds the new values.
		prefs.put("Current.TargetMcu.Family", strFamilyName);
		prefs.put("Current.TargetMcu.Group", strGroupName);
		prefs.put("Current.TargetMcu.Device", strDeviceName);

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Loads current displays target MCU information.
	 *
	 * @return Current displays target MCU information.
	 * @throws SBCoreException
	 */
	public TargetMcuInfo loadCurrentTargetMcu() throws SBCoreException {

		try {
			// sync picks up changes written to the backing store since this node was read. Every
			// load does this before reading keys.
			prefs.sync();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		// Missing keys yield "", so the returned info is never null and its names are never null.
		String strFamilyName = prefs.get("Current.TargetMcu.Family", "");
		String strGroupName = prefs.get("Current.TargetMcu.Group", "");
		String strDeviceName = prefs.get("Current.TargetMcu.Device", "");

		TargetMcuInfo currentTargetMcu = new TargetMcuInfo();
		currentTargetMcu.setFamilyName(strFamilyName);
		currentTargetMcu.setGroupName(strGroupName);
		currentTargetMcu.setDeviceName(strDeviceName);

		return currentTargetMcu;
	}

	/**
	 * Deletes current display target MCU information.
	 *
	 * @throws SBCoreException
	 */
	public void removeCurrentTargetMcu() throws SBCoreException {

		// Removing absent keys is harmless, so this can run when nothing was saved.
		prefs.remove("Current.TargetMcu.Family");
		prefs.remove("Current.TargetMcu.Group");
		prefs.remove("Current.TargetMcu.Device");

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/**
	 * Saves current display region index.
	 *
	 * @param currentRegionIndex
	 *            Current display region index.
	 * @throws SBCoreException
	 */
	public void saveCurrentRegionIndex(int currentRegionIndex) throws SBCoreException {

		// An index with no region type is stored as "". It is then passed unchanged to
		// getRegionIndex on load.
		String strCurrentRegionType = RegionManager.getRegionType(currentRegionIndex);
		if (strCurrentRegionType == null) {
			strCurrentRegionType = "";
		}

		prefs.put("Current.Region", strCurrentRegionType);

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Loads current display region index.
	 *
	 * @return Current display region index.
	 * @throws SBCoreException
	 */
	public int loadCurrentRegionIndex() throws SBCoreException {

		try {
			prefs.sync();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		String strCurrentRegionType = prefs.get("Current.Region", "");
		int currentRegionIndex = RegionManager.getRegionIndex(strCurrentRegionType);

		return currentRegionIndex;
	}

	/**
	 * Deletes current display region information.
	 *
	 * @throws SBCoreException
	 */
	public void removeCurrentRegionIndex() throws SBCoreException {

		prefs.remove("Current.Region");

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/**
	 * Saves current display update date.
	 *
	 * @param currentUpdateDate
	 *            Current display update date.
	 * @throws SBCoreException
	 */
	public void saveCurrentUpdateDate(Date currentUpdateDate) throws SBCoreException {

		// A null date is stored as 0, and loading treats 0 as "no date". A Date at the epoch
		// itself therefore reloads as null.
		long lCurrentUpdateDateTime = (currentUpdateDate == null) ? 0 : currentUpdateDate.getTime();

		prefs.putLong("Current.UpdateDate", lCurrentUpdateDateTime);

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Loads current display update date.
	 *
	 * @return Current display update date.
	 * @throws SBCoreException
	 */
	public Date loadCurrentUpdateDate() throws SBCoreException {

		try {
			prefs.sync();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		long lCurrentUpdateDateTime = prefs.getLong("Current.UpdateDate", 0);

		Date currentUpdateDate = null;

		// A missing key also yields 0 and so returns null.
		if (lCurrentUpdateDateTime != 0) {
			currentUpdateDate = new Date(lCurrentUpdateDateTime);
		}

		return currentUpdateDate;
	}

	/**
	 * Deletes current display update date.
	 *
	 * @throws SBCoreException
	 */
	public void removeCurrentUpdateDate() throws SBCoreException {

		prefs.remove("Current.UpdateDate");

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/**
	 * Saves current display document list version.
	 *
	 * @param docVersion
	 *            Current display document list version.
	 * @throws SBCoreException
	 */
	public void saveCurrentDocListVersion(int docVersion) throws SBCoreException {

		prefs.putInt("Current.DocListVersion", docVersion);

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Loads current displays document list version.
	 *
	 * @return Current display document list version.
	 * @throws SBCoreException
	 */
	public int loadCurrentDocListVersion() throws SBCoreException {

		try {
			prefs.sync();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		// Returns 0 when no version has been saved.
		int docVersion = prefs.getInt("Current.DocListVersion", 0);

		return docVersion;
	}

	/**
	 * Deletes current display document list version.
	 *
	 * @throws SBCoreException
	 */
	public void removeCurrentDocListVersion() throws SBCoreException {

		prefs.remove("Current.DocListVersion");

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/* CURRENT INFORMATION END */
	/* DOCUMENT LIST INFORMATION */

	/**
	 * Saves current display document list.
	 *
	 * @param keyCurrentDocListType
	 *            Document type.
	 * @param documentList
	 *            Current display documents list.
	 * @throws SBCoreException
	 */
	public void saveDocumentList(final String keyCurrentDocListType, final List<Document> documentList)
			throws SBCoreException {

		// Remove the old document list from the preferences.
		this.removeDocumentList(keyCurrentDocListType);

		String prefsKey;
		int nCount;

		// Save the number of rows.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);

		// Count is written before the rows. Load and remove trust it to know how many DocNNN rows
		// to visit.
		nCount = documentList.size();
		prefs.putInt(prefsKey, nCount);

		// Create the saved data for each row.
		for (int i = 0; i < nCount; i++) {

			Document doc = documentList.get(i);

			// Saves the document type.
			Document.DocumentType docType = doc.getDocumentType();
			String docTypeName = docType.name();

			// Each row is keyed "<list key>.DocNNN.<column>", with the index zero-padded to three
			// digits. For example, row 7's title is "<list key>.Doc007.Title". Save, load and
			// remove must build the same keys and take the same branches, or values are orphaned
			// or not found.
			prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
					"DocType");
			prefs.put(prefsKey, docTypeName);

			// Saves document information for the document type.
			if (!keyCurrentDocListType
					.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_NOTIFICATION))) {

				// Region Column
				Region region = doc.getRegion();
				// Region and update type have no null fallback. Every document in a
				// non-notification list must carry both. Loading also throws if either is missing.
				String regionType = region.getRegionType();

				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Region");
				prefs.put(prefsKey, regionType);

				// Title Column
				String title = doc.getTitle();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Title");
				// Null strings are stored as "" and loading turns "" back into null. A genuinely
				// empty value therefore reloads as null. The same rule applies to every string
				// column and action field below.
				prefs.put(prefsKey, (title != null) ? title : "");

				// Revision Column
				String revNo = doc.getRevisionNo();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"RevNo");
				prefs.put(prefsKey, (revNo != null) ? revNo : "");

				// Issue date column
				String issueDate = doc.getIssueDate();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				prefs.put(prefsKey, (issueDate != null) ? issueDate : "");

				// Document No. Column
				String docNo = doc.getDocumentNo();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocNo");
				prefs.put(prefsKey, (docNo != null) ? docNo : "");

				// Document URL
				String docURL = doc.getDocumentURL();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocURL");
				prefs.put(prefsKey, (docURL != null) ? docURL : "");

				// Update type column.
				Document.DocumentUpdateType updateType = doc.getUpdateType();
				String updateTypeName = updateType.name();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateType");
				prefs.put(prefsKey, updateTypeName);

				// IsRead column
				boolean isRead = doc.getIsReaded();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsRead");
				prefs.putBoolean(prefsKey, isRead);

				// AN only
				if (keyCurrentDocListType
						.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_AN))) {
					// Sample Code column
					boolean isSmpCode = doc.getIsSampleCode();
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCode");
					prefs.putBoolean(prefsKey, isSmpCode);

					// Sample Code URL
					String smpCodeURL = doc.getSampleCodeDownloadURL();
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeURL");
					prefs.put(prefsKey, (smpCodeURL != null) ? smpCodeURL : "");

					// Sample Code ZIP URL
					String smpCodeZipURL = doc.getSampleCodeZipURL();
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeZipURL");
					prefs.put(prefsKey, (smpCodeZipURL != null) ? smpCodeZipURL : "");

					// Info column (Function)
					ArrayList<String> listF = doc.getFunctionInfoList();
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoFunc");
					this.putPrefsANInfoList(prefsKey, listF); // List<String>

					// Info column (Application)
					ArrayList<String> listA = doc.getApplicationInfoList();
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoApp");
					this.putPrefsANInfoList(prefsKey, listA); // List<String>
				}

				// Sub Category Column
				String subCategory = doc.getDocTypeSub();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"SubCategory");
				prefs.put(prefsKey, (subCategory != null) ? subCategory : "");

				// Info column (product)
				ArrayList<String> listP = doc.getProductInfoList();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoPro");
				this.putPrefsANInfoList(prefsKey, listP); // List<String>

				// Info column (Related Products)
				List<String> listRP = doc.getRelatedProductInfoList();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoRelatedPro");
				this.putPrefsANInfoList(prefsKey, listRP); // List<String>

				// Info column (New Expired Date)
				String newExpired = doc.getNewExpiredDate();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"NewExpired");
				prefs.put(prefsKey, (newExpired != null) ? newExpired : "");

				// Info column (Update Expired Date)
				String updateExpired = doc.getUpdateExpiredDate();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateExpired");
				prefs.put(prefsKey, (updateExpired != null) ? updateExpired : "");
			} else {

				// IsExecuted column
				boolean isExecuted = doc.getIsExecuted();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsExecuted");
				prefs.putBoolean(prefsKey, isExecuted);

				// Provider Id Column
				String providerId = doc.getProviderId();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ProviderId");
				prefs.put(prefsKey, (providerId != null) ? providerId : "");

				// Received Date column
				String receivedDate = doc.getReceivedDate();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ReceivedDate");
				prefs.put(prefsKey, (receivedDate != null) ? receivedDate : "");

				// IssueDate column
				String issueDate = doc.getIssueDate();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				prefs.put(prefsKey, (issueDate != null) ? issueDate : "");

				// Category Id Column
				String categoryId = doc.getCategoryId();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"CategoryId");
				prefs.put(prefsKey, (categoryId != null) ? categoryId : "");

				// Message Id Column
				String messageId = doc.getMessageId();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageId");
				prefs.put(prefsKey, (messageId != null) ? messageId : "");

				// Message Contents Column
				String messageContents = doc.getMessageContents();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageContents");
				prefs.put(prefsKey, (messageContents != null) ? messageContents : "");
				// Message Action Column
				ArrayList<SBAction> messageActions = (ArrayList<SBAction>) doc.getMessageActions();
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageActions");
				this.putPrefsMessageActions(prefsKey, messageActions); // List<SBAction>
			}
		}

		// One flush covers the Count, every row and every action key written above.
		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Loads current displays documents list.
	 *
	 * @param keyCurrentDocListType
	 *            Document type.
	 * @return Current displays documents list.
	 * @throws SBCoreException
	 */
	public ArrayList<Document> loadDocumentList(final String keyCurrentDocListType) throws SBCoreException {

		try {
			prefs.sync();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		String prefsKey;
		int nCount;

		// Get the number of rows.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);

		nCount = prefs.getInt(prefsKey, 0);

		// The capacity hint uses the stored Count. The list may end up smaller when notification
		// rows are skipped.
		ArrayList<Document> documentList = new ArrayList<Document>(nCount);

		// Obtains the saved data for the number of rows.
		for (int i = 0; i < nCount; i++) {

			// Get the document type.
			prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
					"DocType");
			String docTypeName = prefs.get(prefsKey, "");
			// A missing type is reported as a load failure here, before valueOf. An unknown
			// non-empty name still makes valueOf throw IllegalArgumentException rather than
			// SBCoreException.
			if (docTypeName.isEmpty()) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, null);
			}
			// The document is created from its stored type. That type can differ from the list it
			// is stored in.
			Document.DocumentType docType = Document.DocumentType.valueOf(docTypeName);
			Document doc = new Document(docType);

			// Gets the document information for the document type.
			if (!keyCurrentDocListType
					.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_NOTIFICATION))) {

				// Region Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Region");
				String regionType = prefs.get(prefsKey, "");
				// An unknown or missing region string aborts the whole load with CANT_LOAD_INFO.
				Region region = RegionManager.getRegionData(RegionManager.getRegionIndex(regionType));
				if (region == null) {
					throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, null);
				}
				doc.setRegion(region);

				// Title Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Title");
				String title = prefs.get(prefsKey, "");
				doc.setTitle(title.isEmpty() ? null : title);

				// Revision Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"RevNo");
				String revNo = prefs.get(prefsKey, "");
				doc.setRevisionNo(revNo.isEmpty() ? null : revNo);

				// Issue Date Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				String issueDate = prefs.get(prefsKey, "");
				doc.setIssueDate(issueDate.isEmpty() ? null : issueDate);

				// Document No. Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocNo");
				String docNo = prefs.get(prefsKey, "");
				doc.setDocumentNo(docNo.isEmpty() ? null : docNo);

				// Document URL Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocURL");
				String docURL = prefs.get(prefsKey, "");
				doc.setDocumentURL(docURL.isEmpty() ? null : docURL);

				// Update Type Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateType");
				String updateTypeName = prefs.get(prefsKey, "");
				// The update type is required. It is checked the same way as the document type
				// above.
				if (updateTypeName.isEmpty()) {
					throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, null);
				}
				Document.DocumentUpdateType updateType = Document.DocumentUpdateType.valueOf(updateTypeName);
				doc.setUpdateType(updateType);

				// IsRead Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsRead");
				boolean isRead = prefs.getBoolean(prefsKey, false);
				doc.setIsReaded(isRead);

				// AN only
				if (keyCurrentDocListType
						.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_AN))) {
					// Sample Code Column
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCode");
					boolean isSmpCode = prefs.getBoolean(prefsKey, false);
					doc.setIsSampleCode(isSmpCode);

					// Sample Code URL Column
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeURL");
					String smpCodeURL = prefs.get(prefsKey, "");
					doc.setSampleCodeDownloadURL(smpCodeURL.isEmpty() ? null : smpCodeURL);

					// Sample Code ZIP URL Column
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeZipURL");
					String smpCodeZipURL = prefs.get(prefsKey, "");
					doc.setSampleCodeZipURL(smpCodeZipURL.isEmpty() ? null : smpCodeZipURL);

					// Setting the function column information.
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoFunc");
					List<String> listF = this.getPrefsANInfoList(prefsKey);
					doc.setFunctionInfoList(listF);

					// Setting application information.
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoApp");
					List<String> listA = this.getPrefsANInfoList(prefsKey);
					doc.setApplicationInfoList(listA);
				}

				// Sub Category Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"SubCategory");
				String subCategory = prefs.get(prefsKey, "");
				doc.setDocTypeSub(subCategory.isEmpty() ? null : subCategory);

				// Setting product information.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoPro");
				List<String> listP = this.getPrefsANInfoList(prefsKey);
				doc.setProductInfoList(listP);

				// Setting up related product information
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoRelatedPro");
				List<String> listRP = this.getPrefsANInfoList(prefsKey);
				doc.setRelatedProductInfoList(listRP);

				// Setting up information(New Expired)
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"NewExpired");
				String newExpired = prefs.get(prefsKey, "");
				doc.setNewExpiredDate(newExpired.isEmpty() ? null : newExpired);

				// Setting up information(Update Expired)
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateExpired");
				String updateExpired = prefs.get(prefsKey, "");
				doc.setUpdateExpiredDate(updateExpired.isEmpty() ? null : updateExpired);

			} else {

				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ReceivedDate");
				String receivedDate = prefs.get(prefsKey, "");

				// A notification older than the saving period is not loaded.
				Date dateReceivedDate = UtilDate.parseStringToDate(receivedDate);
				// The saving period is read from the same node, under a settings key rather than a
				// list key.
				int savingPeriod = prefs.getInt("Setting.Notifications.SavePeriod", SBPreferenceInitializer.DEFAULT_SAVE_PERIOD_VALUE);
				// An unparsable or empty received date, or one older than the saving period, skips
				// the row entirely. The default period is 15 days. The returned list can therefore
				// be shorter than the stored Count, and list positions no longer match the DocNNN
				// indices. The row's keys stay in the store until the list is next removed or
				// saved.
				if (dateReceivedDate == null
						|| UtilDate.differenceDays(new Date(), dateReceivedDate) > savingPeriod) {
					continue;
				}

				// The received date is set only after the age check, so skipped rows never build a
				// complete document.
				doc.setReceivedDate(receivedDate.isEmpty() ? null : receivedDate);

				// IsExecuted Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsExecuted");
				boolean isExecuted = prefs.getBoolean(prefsKey, false);
				doc.setIsExecuted(isExecuted);

				// IssueDate Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				String issueDate = prefs.get(prefsKey, "");
				doc.setIssueDate(issueDate.isEmpty() ? null : issueDate);

				// Provider Id
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ProviderId");
				String providerId = prefs.get(prefsKey, "");
				doc.setProviderId(providerId.isEmpty() ? null : providerId);

				// Category Id
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"CategoryId");
				String categoryId = prefs.get(prefsKey, "");
				doc.setCategoryId(categoryId.isEmpty() ? null : categoryId);

				// Setup Message Id
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageId");
				String messageId = prefs.get(prefsKey, "");
				doc.setMessageId(messageId.isEmpty() ? null : messageId);

				// Setup Message Contents
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageContents");
				String messageContents = prefs.get(prefsKey, "");
				doc.setMessageContents(messageContents.isEmpty() ? null : messageContents);

				// Setup Message Action
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageActions");
				ArrayList<SBAction> messageActions = this.getPrefsMessageActions(prefsKey); // List<SBAction>
				doc.setMessageActions(messageActions);
			}

			documentList.add(doc);
		}

		return documentList;
	}

	/**
	 * Deletes current display documents list.
	 *
	 * @param keyCurrentDocListType
	 *            Document type.
	 * @throws SBCoreException
	 */
	public void removeDocumentList(final String keyCurrentDocListType) throws SBCoreException {

		String prefsKey;
		int nCount;

		// Get the number of rows.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);
		// The rows to delete are taken from the currently stored Count. With no Count, nothing but
		// the Count key itself is touched.
		nCount = prefs.getInt(prefsKey, 0);

		// Remove the saved data for each row.
		for (int i = 0; i < nCount; i++) {

			// Remove the document type.
			prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
					"DocType");
			prefs.remove(prefsKey);

			// Remove the document information for the document type.
			if (!keyCurrentDocListType
					.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_NOTIFICATION))) {

				// Remove the region name.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Region");
				prefs.remove(prefsKey);

				// Remove the document title.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"Title");
				prefs.remove(prefsKey);

				// Remove the revision number.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"RevNo");
				prefs.remove(prefsKey);

				// Remove an Issue Date.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				prefs.remove(prefsKey);

				// Remove a document number.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocNo");
				prefs.remove(prefsKey);

				// Remove a document URL.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"DocURL");
				prefs.remove(prefsKey);

				// Remove a Update Type.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateType");
				prefs.remove(prefsKey);

				// Remove a IsRead.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsRead");
				prefs.remove(prefsKey);

				// AN only
				if (keyCurrentDocListType
						.equals(CurrentDisplayConstants.getPreferenceKeyDocListType(Document.DocumentType.DTYPE_AN))) {
					// Remove a Sample Code
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCode");
					prefs.remove(prefsKey);

					// Remove a Sample Code URL
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeURL");
					prefs.remove(prefsKey);

					// Remove a Sample Code ZIP URL
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"SampleCodeZipURL");
					prefs.remove(prefsKey);

					// Remove a Info Function.
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoFunc");
					this.removePrefsANInfoList(prefsKey);

					// Remove a Info Application.
					prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
							"InfoApp");
					this.removePrefsANInfoList(prefsKey);
				}

				// Remove a Subcategory.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"SubCategory");
				prefs.remove(prefsKey);

				// Remove a Info Product.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoPro");
				this.removePrefsANInfoList(prefsKey);

				// Remove a Related Product.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"InfoRelatedPro");
				this.removePrefsANInfoList(prefsKey);

				// Remove a New Expired Date.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"NewExpired");
				prefs.remove(prefsKey);

				// Remove a Update Expired Date.
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"UpdateExpired");
				prefs.remove(prefsKey);
			} else {

				// IsExecuted
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IsExecuted");
				prefs.remove(prefsKey);

				// Provider Id Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ProviderId");
				prefs.remove(prefsKey);

				// Received Date column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"ReceivedDate");
				prefs.remove(prefsKey);

				// IssueDate column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"IssueDate");
				prefs.remove(prefsKey);

				// Category Id Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"CategoryId");
				prefs.remove(prefsKey);

				// Message Id Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageId");
				prefs.remove(prefsKey);

				// Message Contents Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageContents");
				prefs.remove(prefsKey);

				// Message Actions Column
				prefsKey = String.format("%s.Doc%03d.%s", keyCurrentDocListType, i,
						"MessageActions");
				this.removePrefsMessageActions(prefsKey);
			}
		}

		// Remove the number of rows.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);
		prefs.remove(prefsKey);

		try {
			prefs.flush();

		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/* DOCUMENT LIST INFORMATION END */
	/* A.N INFOLIST (PRODUCT/APPLICATION/FUNCTION) UTILITY */

	private void putPrefsANInfoList(final String prefsKey, final List<String> list) {
		// Save the number of rows.
		int count = list.size();

		String prefsKeyCount = String.format("%s.Count", prefsKey);
		prefs.putInt(prefsKeyCount, count);

		String infoList = this.ListToString(list, REGEX_ANINFOLIST);

		prefs.put(prefsKey, infoList);
	}

	private List<String> getPrefsANInfoList(final String prefsKey) throws SBCoreException {

		// Get the number of rows.
		String prefsKeyCount = String.format("%s.Count", prefsKey);
		int count = prefs.getInt(prefsKeyCount, 0);

		// Get the Info string
		String infoList = prefs.get(prefsKey, "");
		List<String> list = this.StringToList(infoList, REGEX_ANINFOLIST);

		// The saved ".Count" is the only check that the joined string split back into the same
		// elements. A mismatch fails the whole loadDocumentList call, not just this document.
		if (list.size() != count) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, null);
		}

		return list;
	}

	private void removePrefsANInfoList(final String prefsKey) {

		// Remove the number of rows.
		String prefsKeyCount = String.format("%s.Count", prefsKey);
		prefs.remove(prefsKeyCount);

		// Remove the Info string
		prefs.remove(prefsKey);
	}

	/**
	 * Writes the action count under "<key>.Count" followed by one group of three keys per action.
	 * Nothing is flushed here; the caller flushes once for the whole list.
	 */
	private void putPrefsMessageActions(final String keyCurrentDocListType, final ArrayList<SBAction> actions) {
		String prefsKey;

		// Save the number of Message Actions.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);
		int count = actions.size();
		prefs.putInt(prefsKey, count);

		for (int i = 0; i < count; i++) {
			// Get a action.
			SBAction action = actions.get(i);

			// Save ActionId
			String actionId = action.getActionId();
			// Action keys nest under the document's MessageActions key. For example, "<list
			// key>.Doc003.MessageActions.Action001.ActionName".
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionId");
			prefs.put(prefsKey, (actionId != null) ? actionId : "");
			// Save ActionName
			String actionName = action.getActionName();
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionName");
			prefs.put(prefsKey, (actionName != null) ? actionName : "");
			// Save ActionParameter
			String actionParams = action.getActionParams();
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionParams");
			prefs.put(prefsKey, (actionParams != null) ? actionParams : "");
		}
	}

	private ArrayList<SBAction> getPrefsMessageActions(final String keyCurrentDocListType) {
		String prefsKey;
		// Get the number of actions.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);
		int count = prefs.getInt(prefsKey, 0);

		// A missing count gives an empty list, never null.
		ArrayList<SBAction> actions = new ArrayList<>(count);

		// Create a Action list.
		for (int i = 0; i < count; i++) {
			// Create a memory of Action.
			SBAction action = new SBAction();

			// Actions Column
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionId");
			String actionId = prefs.get(prefsKey, "");
			action.setActionId(actionId.isEmpty() ? null : actionId);
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionName");
			String actionName = prefs.get(prefsKey, "");
			action.setActionName(actionName.isEmpty() ? null : actionName);
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionParams");
			String actionParams = prefs.get(prefsKey, "");
			action.setActionParams(actionParams.isEmpty() ? null : actionParams);

			actions.add(action);
		}

		return actions;
	}

	private void removePrefsMessageActions(final String keyCurrentDocListType) {
		String prefsKey;

		// Get the number of Message Action.
		prefsKey = String.format("%s.Count", keyCurrentDocListType);
		// The action count must be read before its key is removed on the next line, or the loop
		// would see 0 and leave every action key behind.
		int count = prefs.getInt(prefsKey, 0);

		// Remove the number of Message Actions.
		prefs.remove(prefsKey);

		// Remove each Message Action.
		for (int i = 0; i < count; i++) {
			// Remove ActionId
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionId");
			prefs.remove(prefsKey);
			// Remove The ActionName
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionName");
			prefs.remove(prefsKey);
			// Remove The ActionParameter
			prefsKey = String.format("%s.Action%03d.%s", keyCurrentDocListType, i,
					"ActionParams");
			prefs.remove(prefsKey);
		}
	}

	/**
	 * Appends the separator after every element, including the last. For example, ["a", "b"]
	 * becomes "a;b;" and an empty list becomes "". An element containing ";" splits into extra
	 * pieces on load. Empty elements at the end are dropped by split. Either case changes the size
	 * and makes getPrefsANInfoList throw.
	 */
	private String ListToString(final List<String> list, final String regex) {
		String str = "";

		for (int i = 0; i < list.size(); i++) {
			str += list.get(i) + regex;
		}
		return str;
	}

	/**
	 * Reverses ListToString using String.split, which drops trailing empty strings, so the
	 * separator after the last element vanishes. For example, "a;b;" gives ["a", "b"]. An empty
	 * stored string gives an empty list, matching a saved count of 0.
	 */
	private List<String> StringToList(final String str, final String regex) {
		List<String> list = new ArrayList<>();

		if (!str.isEmpty()) {
			String[] array = str.split(regex);
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to
			// or remove from a non-empty result. The empty case stays a resizable ArrayList.
			list = Arrays.asList(array);
		}
		return list;
	}
	/* A.N INFOLIST (product,Application,Function) UTILITY END */
}

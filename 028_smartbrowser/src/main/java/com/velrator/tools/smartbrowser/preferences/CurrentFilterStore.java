/*
 * Stores the document-list filter settings for each document type as keys in one Eclipse
 * instance-scope preference node. Each key is built by formatting a per-type prefix into a pattern
 * that gains an "External" segment when the store is external. Every save or remove writes to the
 * node and then flushes it; every load first syncs the node so it sees values written elsewhere.
 * Any BackingStoreException is wrapped in an SBCoreException. List-valued filters use two parts: a
 * boolean "selected" flag, plus a separator-joined string with a matching ".Count" key that is
 * checked on load.
 */
package com.velrator.tools.smartbrowser.preferences;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document.DocumentType;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager.ComparisonType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CurrentFilterStore {

	/**
	 * Used both to join list items when saving and as the split pattern when loading. A semicolon
	 * has no special meaning in a regex, so split treats it as a literal separator.
	 */
	private static final String REGEX_ANINFOLIST = ";";
	
	/**
	 * All instances share this node, so internal and external stores differ only by the key
	 * pattern they build, not by the node they use.
	 */
	private Preferences prefs = InstanceScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
	/**
	 * Fixed at construction. It picks the key pattern in getFormatKeyCurrentDocListFilter and
	 * which legacy key loadFilterSelectedDocumentNo falls back on.
	 */
	private boolean isExternal;

	public CurrentFilterStore(boolean isExternal) {
		super();
		this.isExternal = isExternal;
	}

	/**
	 * The per-type prefix comes from CurrentDisplayConstants, so two document types keep separate
	 * filters only if that method gives them different prefixes.
	 */
	private String getKeyCurrentDocListType(DocumentType currentDocType) {
		return CurrentDisplayConstants.getPreferenceKeyDocListType(currentDocType);
	}

	/**
	 * The first %s takes the type prefix and the second takes the setting name. With prefix P and
	 * setting "IssueDate", this gives "P.Filter.External.IssueDate" when external, or
	 * "P.Filter.IssueDate" otherwise.
	 */
	private String getFormatKeyCurrentDocListFilter() {
		return isExternal ? "%s.Filter.External.%s" : "%s.Filter.%s";
	}

	
	public void saveFilterTitleKeyword(DocumentType currentDocType, String strKeyword) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "KeywordTitle");
		// A null keyword is saved as the empty string. Because load also defaults to "", a null
		// keyword, an empty keyword and a missing keyword all read back the same way.
		prefs.put(prefsKey, strKeyword != null ? strKeyword : "");
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * The sync comes before the read so that a value flushed by another store instance on the same
	 * node is picked up. A missing key returns "".
	 */
	public String loadFilterTitleKeyword(DocumentType currentDocType) throws SBCoreException {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "KeywordTitle");
		String strKeyword = prefs.get(prefsKey, "");
		return strKeyword;
	}

	/**
	 * Deleting the key makes later loads return the "" default. The flush persists the deletion,
	 * or wraps the failure as CANT_REMOVE_INFO.
	 */
	public void removeFilterTitleKeyword(DocumentType currentDocType) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "KeywordTitle");
		prefs.remove(prefsKey);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	
	/**
	 * Unlike the keyword and issue date, there is no null substitution here, so documentNo must
	 * not be null. The OSGi Preferences.put contract rejects a null value with a
	 * NullPointerException.
	 */
	public void saveFilterSelectedDocumentNo(DocumentType currentDocType, String documentNo) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedDocumentNo");
		prefs.put(prefsKey, documentNo);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	public String loadFilterSelectedDocumentNo(DocumentType currentDocType) throws SBCoreException {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		
		// value stored under the former key is used as fallback and then removed
		String prefsOldKey = String.format("%s.Filter.%s", keyCurrentDocListType, isExternal ? "ToolSelectedDocumentNo" : "UserSelectedDocumentNo");
		// The legacy key ignores the External pattern. It always uses ".Filter." and picks
		// "ToolSelectedDocumentNo" or "UserSelectedDocumentNo" according to isExternal.
		String prefsOldValue = prefs.get(prefsOldKey, "");
		
		String prefsNewKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedDocumentNo");
		String prefsNewValue = prefs.get(prefsNewKey, "");
		
		// The legacy key is deleted on every load, even when the new key has a value. So a legacy
		// value is returned at most once unless the caller saves it back under the new key.
		removeOldFilterSelectedDocumentNo(prefsOldKey);
		
		// The new key wins when it is non-empty. For example, with new "" and old "42" the result
		// is "42"; with new "7" and old "42" it is "7"; with both missing it is "".
		return prefsNewValue.isEmpty() ? prefsOldValue : prefsNewValue;
	}

	/**
	 * Failures here are only logged, not thrown, so a failed cleanup does not stop the value being
	 * returned. The key may then still be present and be read again on the next load.
	 */
	private void removeOldFilterSelectedDocumentNo(String prefsKey) {
		try {
			prefs.remove(prefsKey);
			prefs.flush();
		} catch (BackingStoreException e) {
			// The wrapped exception is created only for logging. The caller of
			// loadFilterSelectedDocumentNo never sees it.
			Activator.logException(SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e));
		}
	}

	
	
	public void saveFilterSelectedSampleCode(DocumentType currentDocType, boolean bSelectedSampleCode) throws SBCoreException {
		// The sample-code setting only exists for DTYPE_AN. For any other type, save and remove do
		// nothing, and load returns false without touching the node.
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSampleCode");
		prefs.putBoolean(prefsKey, bSelectedSampleCode);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Returns false both for non-AN types and when no value was ever saved, so the caller cannot
	 * tell these cases apart.
	 */
	public boolean loadFilterSelectedSampleCode(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return false;
		
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSampleCode");
		boolean bSelectedSampleCode = prefs.getBoolean(prefsKey, false);
		return bSelectedSampleCode;
	}

	/**
	 * For non-AN types this returns without flushing, so no backing-store error can come from it.
	 */
	public void removeFilterSelectedSampleCode(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSampleCode");
		prefs.remove(prefsKey);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	
	//infos==null -> false
	//infos size==0 -> true
	public void saveFilterSelectedFuncInfos(DocumentType currentDocType, List<String> selectedInfos) throws SBCoreException {
		// Like the other AN-only settings, this is a no-op for other document types, and the
		// paired load then returns null.
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		// The earlier flag and list keys are cleared first, and that call flushes on its own. This
		// means saving null leaves no stale ".Info" list behind. A failure in that flush is thrown
		// as CANT_REMOVE_INFO even though the operation is a save.
		removeFilterSelectedFuncInfos(currentDocType);
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc.Info");
		
		// null means "no selection" and only stores the flag as false. An empty list stores flag
		// true with count 0 and an empty string, which load returns as an empty list rather than
		// null.
		if (selectedInfos == null) {
			prefs.putBoolean(prefsKey, false);
		} else {
			prefs.putBoolean(prefsKey, true);
			putPrefsANInfoList(prefsKeyInfos, selectedInfos);
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
		
	}

	/**
	 * Returns null when the type is not AN or the flag is false or missing. Otherwise it returns a
	 * new mutable ArrayList, and throws CANT_LOAD_INFO if the stored count and the split items
	 * disagree.
	 */
	public ArrayList<String> loadFilterSelectedFuncInfos(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return null;
		
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc.Info");
		
		ArrayList<String> infos;
		boolean bSelected = prefs.getBoolean(prefsKey, false);
		if (!bSelected) {
			infos = null;
		} else {
			// The list from getPrefsANInfoList can be a fixed-size Arrays.asList view, so it is
			// copied into an ArrayList before being handed to the caller.
			infos = new ArrayList<String>(getPrefsANInfoList(prefsKeyInfos));
		}
		
		return infos;
	}

	/**
	 * Removes the flag together with the ".Info" string and its ".Info.Count" key, so a later load
	 * sees flag false and returns null.
	 */
	public void removeFilterSelectedFuncInfos(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc");
		prefs.remove(prefsKey);
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANFunc.Info");
		removePrefsANInfoList(prefsKeyInfos);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	
	//infos==null -> false
	//infos size==0 -> true
	public void saveFilterSelectedAppInfos(DocumentType currentDocType, List<String> selectedInfos) throws SBCoreException {
		// This mirrors saveFilterSelectedFuncInfos, using the "SelectedANApp" keys, and keeps the
		// same null-versus-empty rule and AN-only guard.
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		// As in the func-infos save, clearing first (with its own flush) keeps a null save from
		// leaving an earlier item list in place.
		removeFilterSelectedAppInfos(currentDocType);
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp.Info");
		
		if (selectedInfos == null) {
			prefs.putBoolean(prefsKey, false);
		} else {
			prefs.putBoolean(prefsKey, true);
			putPrefsANInfoList(prefsKeyInfos, selectedInfos);
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Returns null for non-AN types or an unselected flag. Otherwise it returns a copied, mutable
	 * list that has been checked against the stored count.
	 */
	public ArrayList<String> loadFilterSelectedAppInfos(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return null;
		
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp.Info");
		
		ArrayList<String> infos;
		boolean bSelected = prefs.getBoolean(prefsKey, false);
		if (!bSelected) {
			infos = null;
		} else {
			infos = new ArrayList<String>(getPrefsANInfoList(prefsKeyInfos));
		}
		
		return infos;
	}

	/**
	 * Clears the flag and both list keys for the app selection; other document types are left
	 * untouched.
	 */
	public void removeFilterSelectedAppInfos(DocumentType currentDocType) throws SBCoreException {
		if (currentDocType != DocumentType.DTYPE_AN)
			return;
		
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp");
		prefs.remove(prefsKey);
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedANApp.Info");
		removePrefsANInfoList(prefsKeyInfos);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	/**
	 * The count is stored next to the joined string so a load can detect a mismatch. For example,
	 * ["x","y"] is stored as count 2 and the string "x;y;".
	 */
	private void putPrefsANInfoList(String prefsKey, List<String> list) {
		int count = list.size();
		prefs.putInt(String.format("%s.Count", prefsKey), count);
		
		// Each item is followed by the separator, including the last one. An empty list therefore
		// gives "", and the trailing ";" is dropped again by split on load.
		String infoList = ListToString(list, REGEX_ANINFOLIST);
		prefs.put(prefsKey, infoList);
	}

	/**
	 * Both keys are read without a sync here; the public load methods sync before calling this.
	 */
	private List<String> getPrefsANInfoList(String prefsKey) throws SBCoreException {
		int count = prefs.getInt(String.format("%s.Count", prefsKey), 0);
		String infoList = prefs.get(prefsKey, "");
		List<String> list = StringToList(infoList, REGEX_ANINFOLIST);
		// String.split drops trailing empty strings. So an item containing ";" gives too many
		// pieces, and empty items at the end give too few; either makes this check throw
		// CANT_LOAD_INFO with no cause attached. For example, ["a",""] is saved as count 2 and
		// "a;;", but it splits to ["a"].
		if (list.size() != count)
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, null);
		return list;
	}

	/**
	 * Both the ".Count" key and the item string are removed. This does not flush; the callers
	 * flush afterwards.
	 */
	private void removePrefsANInfoList(String prefsKey) {
		prefs.remove(String.format("%s.Count", prefsKey));
		prefs.remove(prefsKey);
	}

	/**
	 * Builds the string by repeated concatenation, so the cost grows with the square of the total
	 * length. This is fine for short selection lists.
	 */
	private String ListToString(List<String> list, String regex) {
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i) + regex;
		}
		return str;
	}

	/**
	 * An empty input returns an empty mutable list. This matters because "".split(";") would give
	 * one empty element and so fail a count of 0.
	 */
	private List<String> StringToList(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (!str.isEmpty()) {
			String[] array = str.split(regex);
			// Arrays.asList gives a fixed-size view over the split array. Callers copy it before
			// returning it.
			list = Arrays.asList(array);
		}
		return list;
	}

	
		//infos==null -> false
		//infos size==0 -> true
		public void saveFilterSelectedSubCategoryInfo(DocumentType currentDocType, List<String> selectedInfos) throws SBCoreException {
			// Sub-category, product, issue-date and comparison-type settings have no DTYPE_AN
			// guard, so they are stored for every document type. The same null-false, empty-true
			// flag rule applies here.
			removeFilterSelectedSubCategoryInfo(currentDocType);
			String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
			String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory");
			String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory.Info");
			
			if (selectedInfos == null) {
				prefs.putBoolean(prefsKey, false);
			} else {
				prefs.putBoolean(prefsKey, true);
				putPrefsANInfoList(prefsKeyInfos, selectedInfos);
			}
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
			}
		}

		/**
		 * The declared return type is List, but the value is a copied ArrayList, or null when the
		 * flag is false or was never saved.
		 */
		public List<String> loadFilterSelectedSubCategoryInfo(DocumentType currentDocType) throws SBCoreException {
			try {
				prefs.sync();
			} catch (BackingStoreException e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
			}
			String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
			String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory");
			String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory.Info");
			
			ArrayList<String> infos;
			boolean bSelected = prefs.getBoolean(prefsKey, false);
			if (!bSelected) {
				infos = null;
			} else {
				infos = new ArrayList<String>(getPrefsANInfoList(prefsKeyInfos));
			}
			
			return infos;
		}

		/**
		 * Has no document-type guard, so it always removes the three sub-category keys and
		 * flushes.
		 */
		public void removeFilterSelectedSubCategoryInfo(DocumentType currentDocType) throws SBCoreException {
			String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
			String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory");
			prefs.remove(prefsKey);
			String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedSubCategory.Info");
			removePrefsANInfoList(prefsKeyInfos);
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
			}
		}


	
	/**
	 * A null date is stored as "". The string is saved as given, with no parsing or format check
	 * here.
	 */
	public void saveFilterIssueDate(DocumentType currentDocType, String strIssueDate) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate");
		prefs.put(prefsKey, strIssueDate != null ? strIssueDate : "");
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}
	
	/**
	 * Returns the stored string, or "" when nothing was saved or a null was saved.
	 */
	public String loadFilterIssueDate(DocumentType currentDocType) throws SBCoreException {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate");
		String strIssueDate = prefs.get(prefsKey, "");
		return strIssueDate;
	}
	
	/**
	 * After this removal, loadFilterIssueDate returns "" again.
	 */
	public void removeFilterIssueDate(DocumentType currentDocType) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate");
		prefs.remove(prefsKey);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}
	
	
	/**
	 * The enum is stored by its constant name, and null is stored as "". Load turns "" back into
	 * the default instead of null.
	 */
	public void saveFilterIssueDateComparisonType(DocumentType currentDocType, ComparisonType eCompType) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate.ComparisonType");
		String strCompType = eCompType != null ? eCompType.name() : "";
		prefs.put(prefsKey, strCompType);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Load never returns null. Any stored name that valueOf rejects, including "" or a missing
	 * key, gives CMPTYPE_LATER.
	 */
	public ComparisonType loadFilterIssueDateComparisonType(DocumentType currentDocType) throws SBCoreException {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate.ComparisonType");
		String strCompType = prefs.get(prefsKey, "");
		ComparisonType eCompType;
		try {
			// valueOf must match the constant name exactly, which is the form
			// saveFilterIssueDateComparisonType writes with name().
			eCompType = ComparisonType.valueOf(strCompType);
		} catch (Exception e) {
			// Catching the general Exception means any failure of valueOf falls back here instead
			// of reaching the caller.
			eCompType = ComparisonType.CMPTYPE_LATER;
		}
		return eCompType;
	}

	public void removeFilterIssueDateComparisonType(DocumentType currentDocType) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "IssueDate.ComparisonType");
		prefs.remove(prefsKey);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	
	
	/**
	 * This works like the sub-category save but uses the "SelectedProduct" keys. The earlier keys
	 * are removed and flushed first, and then the flag and list are written.
	 */
	public void saveFilterSelectedProductInfos(DocumentType currentDocType, List<String> selectedInfos) throws SBCoreException {
		removeFilterSelectedProductInfos(currentDocType);
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct.Info");
		
		if (selectedInfos == null) {
			prefs.putBoolean(prefsKey, false);
		} else {
			prefs.putBoolean(prefsKey, true);
			putPrefsANInfoList(prefsKeyInfos, selectedInfos);
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Returns null when the product flag is false or missing; otherwise it returns a copied
	 * ArrayList checked against its stored count.
	 */
	public List<String> loadFilterSelectedProductInfos(DocumentType currentDocType) throws SBCoreException {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct");
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct.Info");
		
		List<String> infos;
		boolean bSelected = prefs.getBoolean(prefsKey, false);
		if (!bSelected) {
			infos = null;
		} else {
			infos = new ArrayList<String>(getPrefsANInfoList(prefsKeyInfos));
		}
		
		return infos;
	}

	/**
	 * Removes the product flag and both list keys for any document type, then flushes. If the
	 * flush fails, it throws CANT_REMOVE_INFO.
	 */
	public void removeFilterSelectedProductInfos(DocumentType currentDocType) throws SBCoreException {
		String keyCurrentDocListType = getKeyCurrentDocListType(currentDocType);
		String prefsKey = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct");
		prefs.remove(prefsKey);
		String prefsKeyInfos = String.format(getFormatKeyCurrentDocListFilter(), keyCurrentDocListType, "SelectedProduct.Info");
		removePrefsANInfoList(prefsKeyInfos);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}

	
	

}

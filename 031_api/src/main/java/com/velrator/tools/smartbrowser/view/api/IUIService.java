package com.velrator.tools.smartbrowser.view.api;

import java.util.List;

/**
 * Entry points that open document lists in the tab named by tabName.
 */
public interface IUIService {

	/**
	 * @param type
	 *            document type
	 * @param infoList
	 *            if tree view, return device group list<br>
	 *            if filter view, return document number
	 */
	public void showDocumentList(DocumentType type, List<String> infoList, String logicalGroup, String language, String tabName);

	/**
	 * Unlike the other methods, this takes no DocumentType, logical group or language.
	 */
	@Deprecated
	public void showApplicationNotes(List<String> infoList, String productName, String productCode, String tabName);

	/**
	 * @param type
	 *            document type
	 * @param conditionList
	 *            list of FilterCondition
	 */
	public void showFilteredDocumentList(DocumentType type, List<IFilterCondition> conditionList, String logicalGroup, String language, String tabName);
}

package com.velrator.tools.smartbrowser.docs;

import java.util.List;

/**
 * This interface defines method for receiving notifications of data acquisition of documents information.<br>
 */
public interface IDocumentListMakeListener {
	/**
	 * This method is executed when we could be added data to document information list.
	 *
	 * @param addList added data list.
	 */
	public void dataAdded(List<Document> addList);

	/**
	 * This method is executed when data is removed from document information list.
	 *
	 * @param removeList removed data list.
	 */
	public void dataRemoved(List<Document> removeList);
}

/*
 * Callback interface that receives lists of Manual objects when entries are added or removed.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.localDBManager.Manual;

import java.util.List;

public interface IKeywordSearchListener {
	public void dataAdded (List<Manual> addedList);
	public void dataRemoved (List<Manual> removedList);
}

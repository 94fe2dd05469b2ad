/*
 * Plain Serializable bean that the persistence library fills through its setters, one String
 * property per column of table freeWord.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.itf.mapping.AClassMapping;

import java.io.Serializable;

/**
 * Row bean for table freeWord: one manual page found by keyword, looked up by its unique key.
 */
@AClassMapping(tableName = "freeWord")
public class Manual implements Serializable {
	/**
	 * Fixed at 1, so the serialized form is read back only while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String summary;
	private String displayData;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDisplayData() {
		return displayData;
	}

	public void setDisplayData(String displayData) {
		this.displayData = displayData;
	}

}

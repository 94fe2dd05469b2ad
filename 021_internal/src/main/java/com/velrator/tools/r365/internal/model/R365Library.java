/*
 * Library record with a name, a description and folders. getFolders returns the stored array
 * itself, so changes a caller makes to it show up in this object.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365Folder;
import com.velrator.tools.r365.model.IR365Library;

public class R365Library implements IR365Library {
	private String name;
	private String description;
	private R365Folder[] folders;
	
	public R365Library() {
		// Do nothing
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public IR365Folder[] getFolders() {
		return this.folders;
	}
}

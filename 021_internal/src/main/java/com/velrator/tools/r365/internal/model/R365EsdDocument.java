/*
 * Read-only id and name pair for a document. Both stay null until filled from outside, because no
 * setters exist.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365EsdDocument;

public class R365EsdDocument implements IR365EsdDocument {
	private String id;
	private String name;
	
	public R365EsdDocument() {
		// Do nothing
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}
}

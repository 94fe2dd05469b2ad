/*
 * One key and value pair among a software project's custom properties. Both stay null, because
 * nothing in the class assigns them.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;

public class R365SoftwareProjectCustomProperties implements IR365SoftwareProjectCustomProperties {

	private String key;
	private String value;
	
	public R365SoftwareProjectCustomProperties() {
		//Do nothing
	}

	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	public String getValue() {
		return value;
	}

}

/*
 * System model record read from JSON with unknown properties ignored, holding an id, a name and
 * the latest version. getLatestVersion returns the concrete R365SystemModelVersion through its
 * interface, or null if the JSON has no such field.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365SystemModel;
import com.velrator.tools.r365.model.IR365SystemModelVersion;

@JsonIgnoreProperties(ignoreUnknown = true)
public class R365SystemModel implements IR365SystemModel {
	private String id;
	private String name;
	private R365SystemModelVersion latestVersion;

	public R365SystemModel() {
		// Do nothing
	}
	
	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
	
	public IR365SystemModelVersion getLatestVersion() {
		return this.latestVersion;
	}
}

/*
 * Id and project id pair that Jackson reads from JSON, skipping unknown properties instead of
 * failing. No setters exist.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365HardwareProjectId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class R365HardwareProjectId implements IR365HardwareProjectId {
	private String id;
	private String projectId;
	
	public R365HardwareProjectId() {
		// Do nothing
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getProjectId() {
		return this.projectId;
	}
}

/*
 * Solution record that Jackson reads from JSON, ignoring unknown properties. It adds a name,
 * description, preview URL, folder id and lists of software projects, hardware project ids and
 * documents to the id inherited from R365SolutionId. The array getters return the stored arrays
 * typed as interface arrays, with no copy made, and any field absent from the JSON leaves its
 * getter returning null.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365EsdDocument;
import com.velrator.tools.r365.model.IR365HardwareProjectId;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365Solution;

@JsonIgnoreProperties(ignoreUnknown = true)
public class R365Solution extends R365SolutionId implements IR365Solution {
	private String name;
	private String description;
	private String previewUrl;
	private String folderId;
	private R365SoftwareProject[] softwareProjects;
	private R365HardwareProjectId[] hardwareProjects;
	private R365EsdDocument[] esdDocuments;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getPreviewUrl() {
		return this.previewUrl;		
	}

	@Override
	public String getFolderId() {
		return this.folderId;
	}

	@Override
	public IR365SoftwareProject[] getSoftwareProjects() {
		return softwareProjects;
	}

	@Override
	public IR365HardwareProjectId[] getHardwareProjects() {
		return hardwareProjects;
	}

	@Override
	public IR365EsdDocument[] getEsdDocuments() {
		return esdDocuments;
	}

}

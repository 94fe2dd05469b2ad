/*
 * Extends the solution id with name, description, preview URL, folder and software projects;
 * hardware projects and Esd documents default to empty arrays.
 */
package com.velrator.tools.r365.model;

public interface IR365Solution extends IR365SolutionId {
	String getName();
	String getDescription();
	String getPreviewUrl();
	String getFolderId();
	IR365SoftwareProject[] getSoftwareProjects();
	default IR365HardwareProjectId[] getHardwareProjects() {
		return new IR365HardwareProjectId[0];
	}
	default IR365EsdDocument[] getEsdDocuments() {
		return new IR365EsdDocument[0];
	}
}

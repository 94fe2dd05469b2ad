/*
 * Key-value custom property of a software project; three predefined key names are given as
 * constants.
 */
package com.velrator.tools.r365.model;

public interface IR365SoftwareProjectCustomProperties {
	public static final String PROJECT_PATH = "projectPath";
	public static final String PROJECT_NAME = "projectName";
	public static final String PROJECT_TYPE = "projectType";

	public String getKey();
	public String getValue();
}

package com.velrator.tools.r365.model;

/**
 * Full software project details. The id, workspace id and solution id come from
 * IR365SoftwareProjectInfo.
 */
public interface IR365SoftwareProject extends IR365SoftwareProjectInfo {
	public String getName();
	public String getDescription();
	public String getRepositoryUrl();
	public String getFolderId();

	/**
	 * Get custom property value from the given key
	 *
	 * @param key {@link IR365SoftwareProjectCustomProperties}
	 * @return the property value or null if not found
	 */
	public String getCustomProperty(String key);

	/**
	 * Unless overridden, this returns an empty array rather than null.
	 */
	default IR365SolutionId[] getParentSolutions() {
		return new IR365SolutionId[0];
	}
}

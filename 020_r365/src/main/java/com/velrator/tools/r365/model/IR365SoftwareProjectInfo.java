/*
 * Minimal identity of a software project: workspace id, solution id and id.
 */
package com.velrator.tools.r365.model;

public interface IR365SoftwareProjectInfo {
	public String getWorkspaceId();
	@Deprecated
	public String getSolutionId();
	public String getId();
}

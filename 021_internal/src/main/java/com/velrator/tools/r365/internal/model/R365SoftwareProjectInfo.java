/*
 * Identifies a software project by workspace id and project id, both fixed at construction. The
 * three-argument constructor also stores a solution id. The two-argument constructor leaves it
 * null, so getSolutionId returns null for objects built that way.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365SoftwareProjectInfo;

public class R365SoftwareProjectInfo implements IR365SoftwareProjectInfo {

	private String workspaceId;
	@Deprecated
	private String solutionId;
	private String id;
	
	@Deprecated
	public R365SoftwareProjectInfo(String workspaceId, String solutionId, String id) {
		this.workspaceId = workspaceId;
		this.solutionId = solutionId;
		this.id = id;
	}

	public R365SoftwareProjectInfo(String workspaceId, String id) {
		this.workspaceId = workspaceId;
		this.id = id;
	}
	
	@Override
	public String getWorkspaceId() {
		return workspaceId;
	}

	public String getSolutionId() {
		return solutionId;
	}

	@Override
	public String getId() {
		return id;
	}

}

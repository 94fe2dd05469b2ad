package com.velrator.tools.r365.service;

import com.velrator.tools.r365.model.IR365Workspace;

import java.util.List;

/**
 * Manages the current workspace on which all commands will be executed.
 */
public interface IR365WorkspaceManager {
	/**
	 * Topic published when the workspace changes. setCurrentWorkspace may ignore a request, so
	 * read getCurrentWorkspace back instead of assuming the change took effect.
	 */
	public static final String R365_TOPIC_WORKSPACE_CHANGED = "com/renesas/tools/r365/topic/workspaceChanged";

	/**
	 * Get the current R365 workspace
	 *
	 * @return the R365 workspace. Can be null if login is in progress.
	 */
	public IR365Workspace getCurrentWorkspace();

	/**
	 * Set the current R365 workspace
	 *
	 * @param workspace to set. This is what the user wants.
	 * Internally it can be ignored for many reasons (i.e. login is in progress, rightAccess from E2Studio is missing).
	 */
	public void setCurrentWorkspace(IR365Workspace workspace);

	/**
	 * Get R365 workspaces
	 *
	 * @return the list of R365 workspaces. Can be empty if login is in progress.
	 */
	public List<IR365Workspace> getWorkspaces();

	/**
	 * Whether the feature flag of this name is enabled (false until the flags have been fetched).
	 */
	public boolean isFeatureEnabled(String feature);
}

/*
 * Jackson-filled model of a software project, read from GraphQL replies into private fields with
 * unknown members skipped. Custom properties are kept as key/value entries and looked up by key on
 * demand, and the parent solution list is never handed out as null.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SolutionId;

import java.util.Arrays;

/**
 * A software project as the GraphQL replies carry it. Workspace and solution id are not part of
 * the replies and stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365SoftwareProject implements IR365SoftwareProject {
	private String id;
	private String name;
	private String description;
	private String repositoryUrl;
	private String folderId;
	private R365SoftwareProjectCustomProperties[] customProperties;
	private R365SolutionId[] parentSolutions;

	public R365SoftwareProject() {
		// for the JSON mapper
	}

	@Override
	public String getWorkspaceId() {
		return null;
	}

	@Override
	public String getSolutionId() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	@Override
	public String getFolderId() {
		return folderId;
	}

	public R365SoftwareProjectCustomProperties[] getCustomProperties() {
		return customProperties;
	}

	@Override
	public String getCustomProperty(String key) {
		// No properties in the reply gives null for any key, the same as a missing key.
		if (customProperties == null) {
			return null;
		}
		// The first entry whose key equals the argument wins, so a duplicate key later in the
		// array is never returned; a null key argument throws.
		return Arrays.stream(customProperties).filter(p -> key.equals(p.getKey())).findFirst()
				.map(R365SoftwareProjectCustomProperties::getValue).orElse(null);
	}

	@Override
	public IR365SolutionId[] getParentSolutions() {
		return parentSolutions == null ? new IR365SolutionId[0] : parentSolutions;
	}
}

/*
 * Carries the fields for creating a software project: name, description, repository URL, target
 * folder and custom properties. The shorter constructors fill in defaults and chain to the full
 * one, which copies the property array and derives the repository type from the URL. There are no
 * setters.
 */
package com.velrator.tools.r365.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public final class CreateR365SoftwareProjectInput {

	private String name;
	private String description;
	private String url;
	private String folderId;

	private IR365SoftwareProjectCustomProperties[] customProperties;

	/**
	 * Jackson leaves folderName out of serialized and deserialized JSON.
	 */
	@JsonIgnore
	private String folderName; // Used only to log the created folder name. No need to pass to or from

	@SuppressWarnings("unused")
	private R365SoftwareRepositoryType repositoryType; // Needed by R365 server. Client side needn't use it

	public CreateR365SoftwareProjectInput(final String name, final String description, final String url,
			final String folderId) {
		// No custom properties means an empty array, not null.
		this(name, description, url, folderId, new IR365SoftwareProjectCustomProperties[0]);
	}

	public CreateR365SoftwareProjectInput(final String name, final String description, final String url,
			final String folderId, final IR365SoftwareProjectCustomProperties[] customProperties) {
		// Defaults folderName to an empty string.
		this(name, description, url, folderId, customProperties, "");
	}

	public CreateR365SoftwareProjectInput(final String name, final String description, final String url,
			final String folderId, final IR365SoftwareProjectCustomProperties[] customProperties,
			final String folderName) {

		this.name = name;
		this.description = description;
		this.url = url;
		this.folderId = folderId;
		// Copied so later changes to the caller's array don't reach this object; a null array
		// throws NullPointerException here.
		this.customProperties = customProperties.clone();
		this.folderName = folderName;
		// A null, empty or all-whitespace url gives INTERNAL and any other gives EXTERNAL; for
		// example "  " gives INTERNAL.
		this.repositoryType = url == null || url.isBlank() ? R365SoftwareRepositoryType.INTERNAL
				: R365SoftwareRepositoryType.EXTERNAL;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getFolderId() {
		return folderId;
	}

	public IR365SoftwareProjectCustomProperties[] getCustomProperties() {
		// Returns a shallow copy, so the property objects themselves are shared.
		return customProperties.clone();
	}

	public String getFolderName() {
		return folderName;
	}

	public R365SoftwareRepositoryType getRepositoryType() {
		return repositoryType;
	}
}

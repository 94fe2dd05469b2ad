/*
 * Carries the id, name, repository URL and folder id for updating an existing software project.
 * Unlike the create input, it has no description, custom properties or derived repository type.
 */
package com.velrator.tools.r365.model;

public final class UpdateR365SoftwareProjectInput {

	private String id;
	private String name;
	private String url;
	private String folderId;

	public UpdateR365SoftwareProjectInput(
			final String id,
			final String name,
			final String url,
			final String folderId) {

		this.id = id;
		this.name = name;
		this.url = url;
		this.folderId = folderId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFolderId() {
		return folderId;
	}
}

/*
 * Holds the name, description and folder id for creating a solution; the constructor sets the
 * values once and the getters only read them back.
 */
package com.velrator.tools.r365.model;

public final class CreateR365SolutionInput {
	private String name;
	private String description;
	private String folderId;

	public CreateR365SolutionInput(final String name, final String description, final String folderId) {
		this.name = name;
		this.description = description;
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFolderId() {
		return folderId;
	}
}

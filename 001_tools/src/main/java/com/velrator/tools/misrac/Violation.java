/*
 * Holds one rule violation: its identifying text, an optional file, project and line, a resource
 * that can be replaced later, and a severity that starts at zero and can be changed or reset.
 */
package com.velrator.tools.misrac;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A {@code Violation} is a rule violation found within a resource, with its location and severity.
 */
public final class Violation {
	private final String category;
	private final String id;
	private final String message;
	private final File file;
	private final int lineNumber;
	private final IProject project;
	/**
	 * Unlike the other fields, resource and severity are not final and can change after
	 * construction.
	 */
	private IResource resource;
	private int severity;

	public Violation(IResource resource, String id, String message, String category) {
		// Short form for findings without a location: file and project become null and the line
		// number becomes -1.
		this(resource, id, message, category, null, null, -1);
	}

	public Violation(IResource resource, String id, String message, String category, File file, IProject project, int lineNumber) {
		setResource(resource);
		this.id = id;
		this.message = message;
		this.category = category;
		this.lineNumber = lineNumber;
		this.file = file;
		this.project = project;
		// Called last, so every new violation starts at severity 0.
		setToDefault();
	}
	public String getCategory() {
		return category;
	}

	public File getFile() {
		return file;
	}

	public String getId() {
		return id;
	}
	public int getLineNumber() {
		return lineNumber;
	}
	public String getMessage() {
		return message;
	}
	public IProject getProject() {
		return project;
	}
	public IResource getResource() {
		return resource;
	}
	public int getSeverity() {
		return severity;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}
	public void setToDefault() {
		this.severity = 0;
	}
}

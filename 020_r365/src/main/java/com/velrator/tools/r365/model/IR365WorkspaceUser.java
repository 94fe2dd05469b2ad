/*
 * Workspace user's display name, email, first name and last name.
 */
package com.velrator.tools.r365.model;

public interface IR365WorkspaceUser {
	String getDisplayName();
	String getEmail();
	String getFirstName();
	String getLastName();
}

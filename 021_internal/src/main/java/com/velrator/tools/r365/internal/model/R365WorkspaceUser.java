/*
 * Jackson-filled, read-only model of a workspace user's names and e-mail, taken from a GraphQL
 * reply with unknown members skipped; every getter returns null for a member the reply lacked.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365WorkspaceUser;

/**
 * A workspace user, such as the author of a pin mapping revision.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365WorkspaceUser implements IR365WorkspaceUser {
	private String displayName;
	private String email;
	private String firstName;
	private String lastName;

	public R365WorkspaceUser() {
		// for the JSON mapper
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}
}

/*
 * Repository kinds; toString returns the string each constant was built with, which matches its
 * enum name.
 */
package com.velrator.tools.r365.model;

public enum R365SoftwareRepositoryType {
	INTERNAL("INTERNAL"),
	EXTERNAL("EXTERNAL");

	private String repositoryType;

	private R365SoftwareRepositoryType (String repositoryType) {
		this.repositoryType = repositoryType;
	}

	@Override
	public String toString() {
		return this.repositoryType;
	}
}

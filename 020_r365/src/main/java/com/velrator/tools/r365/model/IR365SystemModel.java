/*
 * System model with id, name and a handle to its latest version.
 */
package com.velrator.tools.r365.model;

public interface IR365SystemModel {
	String getId();
	String getName();
	IR365SystemModelVersion getLatestVersion();
}

package com.velrator.tools.r365.model;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

/**
 * One numbered version of a system model, whose content is read through openStream.
 */
public interface IR365SystemModelVersion {
	// The 1.0.0 version indicates that the SDM schema is the r365 schema.
	String LEGACY_SCHEMA_VERSION = "v1.0.0";

	String getId();
	String getName();
	int getVersion();
	/**
	 * Unless overridden, this reports LEGACY_SCHEMA_VERSION.
	 */
	default String getSchemaVersion() {
		return LEGACY_SCHEMA_VERSION;
	}
	/**
	 * Failures to open are reported as CoreException.
	 */
	InputStream openStream() throws CoreException;
}

/*
 * Exposes the id and name of one Esd document entry.
 */
package com.velrator.tools.r365.model;

public interface IR365EsdDocument {
	String getId();
	String getName();
}

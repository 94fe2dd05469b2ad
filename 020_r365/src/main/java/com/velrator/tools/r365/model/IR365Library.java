/*
 * Describes a library by name and description, plus its array of folders.
 */
package com.velrator.tools.r365.model;

public interface IR365Library {
	String getName();
	String getDescription();
	IR365Folder [] getFolders();
}

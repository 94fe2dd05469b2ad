/*
 * Describes a downloadable file by download URL, relative path and name.
 */
package com.velrator.tools.r365.model;

public interface IR365DownloadableFile {
	public String getDownloadUrl();
	public String getRelativePath();
	public String getFileName();
}

/*
 * Read-only reference to a file, holding a download URL, a file name and a relative path. Nothing
 * in the class assigns these fields, so they stay null unless they are set from outside.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365DownloadableFile;

public class R365DownloadableFile implements IR365DownloadableFile {
	private String downloadUrl;
	private String fileName;
	private String relativePath;

	public R365DownloadableFile() {
		// Do nothing
	}

	@Override
	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	@Override
	public String getFileName() {
		return this.fileName;
	}

	@Override
	public String getRelativePath() {
		return this.relativePath;
	}
}

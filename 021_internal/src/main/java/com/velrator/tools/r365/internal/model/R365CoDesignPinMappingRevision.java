/*
 * Read-only record of a pin mapping revision: comment, creation time, creator and attached file,
 * returned through their interface types. No setters exist, so the no-argument constructor leaves
 * every field null until something outside the class fills it.
 */
package com.velrator.tools.r365.internal.model;

import com.velrator.tools.r365.model.IR365CoDesignPinMappingRevision;
import com.velrator.tools.r365.model.IR365DownloadableFile;
import com.velrator.tools.r365.model.IR365WorkspaceUser;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

import org.eclipse.core.runtime.ILog;

public class R365CoDesignPinMappingRevision implements IR365CoDesignPinMappingRevision {
	private String comment;
	private String createdAt;
	private R365WorkspaceUser createdBy;
	private R365DownloadableFile downloadableFile;

	public R365CoDesignPinMappingRevision() {
		// Do nothing
	}

	@Override
	public String getComment() {
		return this.comment;
	}

	@Override
	public ZonedDateTime getCreatedAt() {
		// The stored text is parsed on every call as an ISO zoned date-time. Text that does not
		// parse is logged and null is returned, so callers must handle null.
		try {
			return ZonedDateTime.parse(this.createdAt);
		}
		catch(DateTimeParseException ex) {
			ILog.get().error("Error parsing created time", ex); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public IR365WorkspaceUser getCreatedBy() {
		return this.createdBy;
	}

	@Override
	public IR365DownloadableFile getDownloadableFile() {
		return this.downloadableFile;
	}
}

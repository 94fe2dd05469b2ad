/*
 * Read-only view of one pin-mapping revision: its downloadable file, author, creation time and
 * comment.
 */
package com.velrator.tools.r365.model;

import java.time.ZonedDateTime;

public interface IR365CoDesignPinMappingRevision {
	public IR365DownloadableFile getDownloadableFile();
	public IR365WorkspaceUser getCreatedBy();
	public ZonedDateTime getCreatedAt();
	public String getComment();
}

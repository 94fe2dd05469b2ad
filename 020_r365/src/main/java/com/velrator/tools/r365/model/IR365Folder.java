package com.velrator.tools.r365.model;

import java.util.Map;

/**
 * Folder node in a tree: getParent and getChildren link the nodes, and children are keyed by
 * String.
 */
public interface IR365Folder {

	/** @deprecated `folderId` will be used to identify the folder */
	@Deprecated
	public String getId();
	public String getName();
	public String getFolderId();
	public String getPath();
	public String getFolderType();
	public IR365Folder getParent();
	public Map<String, IR365Folder> getChildren();
}

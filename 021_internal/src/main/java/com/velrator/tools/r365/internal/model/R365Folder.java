/*
 * Folder node that can hold server folder data and can also act as the root of a tree of named
 * children. buildTreeFolder walks a slash-separated path one segment at a time and creates any
 * missing child through getChildren(String). setInternal then copies the id, path and type onto
 * the node that comes back.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.velrator.tools.r365.model.IR365Folder;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class R365Folder implements IR365Folder {
	
	private String folderId;
	private String name;
	private String path;
	private String folderType;
	private R365Folder parent;
	private Map<String,R365Folder> children = new HashMap<>();
	
	public R365Folder() {
	}
	
	public R365Folder(String name, R365Folder parent) {
		this.name = name;
		this.parent = parent;
	}
	
	@Deprecated
	@JsonIgnore
	public String getId() {
		return getFolderId();
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String getFolderId() {
		return folderId;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getFolderType() {
		return folderType;
	}

	public IR365Folder getParent() {
		return parent;
	}

	@SuppressWarnings("unchecked")
	public Map<String, IR365Folder> getChildren() {
		// A new map is built on each call, with values widened to the interface type, so changes
		// to the returned map do not reach the tree.
		return children.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> (IR365Folder)e.getValue()));
	}
	
	/**
	 * For example, "a/b/c" splits into "a" and "b/c", and the call recurses until "c" has no slash
	 * left and is returned as a child.
	 */
	public R365Folder buildTreeFolder(String path) {
		int pos = path.indexOf('/');
		if (pos == -1) {
			return getChildren(path);
		}
		String top = path.substring(0,pos);
		String bot = path.substring(pos + 1);
		R365Folder mid = getChildren(top);
		return mid.buildTreeFolder(bot);
	}
	
	/**
	 * Returns the existing child for this name. If there is none, it creates one that points back
	 * to this node as its parent, stores it and returns it.
	 */
	public R365Folder getChildren(String name) {
		R365Folder child = children.get(name);
		if (child != null) {
			return child;
		}
		child = new R365Folder(name,this);
		children.put(name, child);
		return child;
	}
	
	public void setInternal(IR365Folder orig) {
		this.folderId = orig.getFolderId();
		this.path = orig.getPath();
		this.folderType = orig.getFolderType();
	}
}

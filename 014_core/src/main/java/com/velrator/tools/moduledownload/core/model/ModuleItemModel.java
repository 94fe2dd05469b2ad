/*
 * Holds one document's metadata (title, number, revision, date, sample zip URL, an optional
 * description and a function list) plus an integer id. The shorter constructors all chain to the
 * full one, which fills in an empty list for missing function info and null for a missing
 * description. Most fields have setters; the sample URL, description and function list are fixed
 * after construction.
 */
package com.velrator.tools.moduledownload.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for document.
 */
public class ModuleItemModel {
	private String title;
	private String documentNo;
	private String rev;
	private String issueDate;
	private String sampleCodeZipUrl;
	private String description;

	/** Represents the info about the functions implemented in the source code */
	private List<String> functionInfo;
	/**
	 * ModuleDocumentList uses this as the preference child-node name, so items in one list need
	 * distinct ids or they overwrite each other.
	 */
	private int id;

	public ModuleItemModel(String title, String documentNo, String rev, String issueDate, String sampleCodeZipUrl, int id) {
		// The description becomes null through the list-taking constructor this one calls.
		this(title, documentNo, rev, issueDate, sampleCodeZipUrl, new ArrayList<String>(), id);
	}

	public ModuleItemModel(String title, String documentNo, String rev, String issueDate, String sampleCodeZipUrl,
			String description, int id) {
		this(title, documentNo, rev, issueDate, sampleCodeZipUrl, description, new ArrayList<String>(), id);
	}

	public ModuleItemModel(String title, String documentNo, String rev, String issueDate, String sampleCodeZipUrl,
			List<String> functionInfo, int id) {
		this(title, documentNo, rev, issueDate, sampleCodeZipUrl, null, functionInfo, id);
	}
	
	public ModuleItemModel(String title, String documentNo, String rev, String issueDate, String sampleCodeZipUrl,
		String description, List<String> functionInfo, int id) {
		this.title = title;
		this.documentNo = documentNo;
		this.rev = rev;
		this.issueDate = issueDate;
		this.sampleCodeZipUrl = sampleCodeZipUrl;
		this.description = description;
		// The list is stored as given, not copied, and getFunctionInfo returns the same reference,
		// so a change made through either side is shared.
		this.functionInfo = functionInfo;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDocumentNo() {
		return documentNo;
	}
	
	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}
	
	public String getRev() {
		return rev;
	}
	
	public void setRev(String rev) {
		this.rev = rev;
	}
	
	public String getIssueDate() {
		return issueDate;
	}
	
	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public String getSampleCodeZipUrl() {
		return sampleCodeZipUrl;
	}

	/** @return Represents the functions implemented in the source code */
	public List<String> getFunctionInfo() {
		return functionInfo;
	}

	/** @return the description, may be null */
	public String getDescription() {
		return description;
	}
}

/*
 * Holds one GitHub document's name, URL and commit URL, fixed at construction, plus a date and
 * commit message that callers fill in later through the setters.
 */
package com.velrator.tools.github.common.core;

public class GitHubDocument {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private String fName;
	private String fUrl; 
	private String fCommitUrl;
	private String fDate;
	private String fCommitMessage;
	
	public GitHubDocument(String name, String url, String commitUrl) {
		this.fName = name;
		this.fUrl = url;
		this.fCommitUrl = commitUrl;
		// The date starts as an empty string but the commit message starts as null, so
		// getCommitMessage can return null until setCommitMessage runs.
		this.fDate = EMPTY_STRING;
		this.fCommitMessage = null;
	}

	public String getName() {
		return fName;
	}
	
	public String getUrl() {
		return fUrl;
	}

	public String getCommitUrl() {
		return fCommitUrl;
	}

	public String getDate() {
		return fDate;
	}
	
	public void setDate(String date) {
		fDate = date;
	}
	
	public String getCommitMessage() {
		return fCommitMessage;
	}

	public void setCommitMessage(String sha_info) {
		this.fCommitMessage = sha_info;
	}

}

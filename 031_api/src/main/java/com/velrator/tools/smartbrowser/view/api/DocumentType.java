package com.velrator.tools.smartbrowser.view.api;

/**
 * Kinds of document a list can show; ALL stands for every kind together.
 */
public enum DocumentType {

	/** User manual */
	USER_MANUAL,

	/** Technical update */
	TECHNICAL_UPDATE,

	/** Application notes */
	APPLICATION_NOTES,

	/** Tool news */
	TOOL_NEWS,

	/** All types */
	ALL,
}

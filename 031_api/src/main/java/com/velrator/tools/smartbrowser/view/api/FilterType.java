package com.velrator.tools.smartbrowser.view.api;

/**
 * Tells how the value from IFilterCondition.getCondition is to be read.
 */
public enum FilterType {

	/** Filter by document No. */
	DOCUMENT_NO,

	/** Filter by product information */
	PRODUCT_INFO,
}

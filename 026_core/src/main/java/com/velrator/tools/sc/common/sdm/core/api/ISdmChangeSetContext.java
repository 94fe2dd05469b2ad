package com.velrator.tools.sc.common.sdm.core.api;

/**
 * This interfaces represents a validation error context.
 */
public interface ISdmChangeSetContext {

	/**
	 * Retrieves a display value for the error context.
	 * 
	 * @return the error context display value
	 */
	String getDisplay();
}

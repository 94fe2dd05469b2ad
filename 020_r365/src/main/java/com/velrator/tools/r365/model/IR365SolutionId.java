/*
 * Smallest solution handle, holding only the id; IR365Solution extends it.
 */
package com.velrator.tools.r365.model;

public interface IR365SolutionId {
	String getId();
}

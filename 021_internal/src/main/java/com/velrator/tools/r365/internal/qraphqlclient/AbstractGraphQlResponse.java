/*
 * Common base that lets the client check any GraphQL reply for errors; Jackson fills the error
 * list, and subclasses add the data they map.
 */
package com.velrator.tools.r365.internal.qraphqlclient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Base of every GraphQL reply; the subclasses map its data member. A reply may carry errors
 * instead of, or besides, data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractGraphQlResponse {

	private List<Map<String, Object>> errors;

	public List<Map<String, Object>> getErrors() {
		return errors;
	}
}

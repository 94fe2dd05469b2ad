/*
 * Describes one GraphQL operation for GraphQLClient: its text, its variables map and its typed
 * reply class.
 */
package com.velrator.tools.r365.internal.qraphqlclient;

import java.util.Map;

/**
 * One GraphQL operation: its text, its variables and the class its reply is read into.
 */
public interface IGraphQlQuery<T extends AbstractGraphQlResponse> {
	String getGraphQl();

	Map<String, Object> getInputs();

	Class<T> getResponseClass();
}

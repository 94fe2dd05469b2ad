/*
 * Immutable token and full endpoint URL that GraphQLClient uses to reach the global gateway
 * without deriving any workspace-specific URL.
 */
package com.velrator.tools.r365.internal.qraphqlclient;

/**
 * Where and with which token a request to the global (not workspace) GraphQL gateway goes.
 */
public class R365GlobalConnectionData {
	private final String token;
	private final String endpointUrl;

	public R365GlobalConnectionData(String token, String endpointUrl) {
		this.token = token;
		this.endpointUrl = endpointUrl;
	}

	public String getToken() {
		return token;
	}

	public String getEndpointUrl() {
		return endpointUrl;
	}
}

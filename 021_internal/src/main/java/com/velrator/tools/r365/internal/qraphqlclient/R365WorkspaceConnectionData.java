/*
 * Immutable workspace token and base URL; GraphQLClient hands the URL to the environment to derive
 * the workspace's GraphQL endpoint.
 */
package com.velrator.tools.r365.internal.qraphqlclient;

/**
 * Where and with which workspace token a request to a workspace's GraphQL gateway goes. The
 * workspace URL ends with '/'.
 */
public class R365WorkspaceConnectionData {
	private final String token;
	private final String workspaceUrl;

	public R365WorkspaceConnectionData(String token, String workspaceUrl) {
		this.token = token;
		this.workspaceUrl = workspaceUrl;
	}

	public String getToken() {
		return token;
	}

	public String getWorkspaceUrl() {
		return workspaceUrl;
	}
}

/*
 * Adapts ScribeJava's OAuth 2.0 API definition to the environment's auth service. The authorize
 * and token endpoints are both built from its auth service URL on each call, client credentials go
 * in the request body, and every authorization URL gets two fixed extra parameters.
 * R365AuthenticationService passes an instance to ServiceBuilder when it builds its OAuth service.
 */
package com.velrator.tools.r365.internal.service;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication;
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme;
import com.velrator.tools.r365.internal.model.AbstractR365Environment;

import java.util.LinkedHashMap;
import java.util.Map;

public class R365OAuthApi extends DefaultApi20 {
	private static final String AUTH_PATH = "/connect/authorize";
	// Parameter values for Velrator 365 to select the custom 'velrator' authentication method
	// and to force authentication.
	private static final Map<String, String> AUTH_PARAMS = Map.of("method", "velrator", "force", "1");
	private static final String TOKEN_PATH = "/connect/token";

	private AbstractR365Environment r365Environment;

	public R365OAuthApi(AbstractR365Environment r365Environment) {
		this.r365Environment = r365Environment;
	}

	@Override
	protected String getAuthorizationBaseUrl() {
		return r365Environment.getAuthServiceUrl() + AUTH_PATH;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return r365Environment.getAuthServiceUrl() + TOKEN_PATH;
	}

	@Override
	public ClientAuthentication getClientAuthentication() {
		// ScribeJava sends the client_secret in the request body rather than the Basic auth header
		return RequestBodyAuthenticationScheme.instance();
	}

	@Override
	public String getAuthorizationUrl(
			final String responseType,
			final String apiKey,
			final String callback,
			final String scope,
			final String state,
			final Map<String, String> additionalParams
	) {

		// Copies into a new map so that neither the caller's map nor the immutable AUTH_PARAMS is
		// changed; putAll runs last, so method and force override any caller value with the same
		// name.
		Map<String, String> params = additionalParams == null ? new LinkedHashMap<>() : new LinkedHashMap<>(additionalParams);
		params.putAll(AUTH_PARAMS);

		return super.getAuthorizationUrl(
				responseType,
				apiKey,
				callback,
				scope,
				state,
				params
		);
	}
}

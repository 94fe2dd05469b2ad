/*
 * Declares R365 authentication operations: turning an authorization code into a token pair,
 * exchanging or refreshing tokens against a given API URL, getting a WebSocket token, and updating
 * or clearing stored Git credentials. Token operations report failure as CoreException.
 */
package com.velrator.tools.r365.internal.service;

import com.velrator.tools.r365.internal.model.TokenPair;
import com.velrator.tools.r365.internal.model.WebSocketToken;

import org.eclipse.core.runtime.CoreException;

public interface IR365AuthenticationService
{
	TokenPair authorize(String authCode, boolean secure, String redirectUri) throws CoreException;

	TokenPair exchangeTokenForWorkspace(String accessToken, String refreshToken, String clientId, boolean isClientSecurityOn, String apiUrl)
			throws CoreException;
	
	void updateGitCredentialsStore(String r365ApiServiceUrl, String userName);

	void clearGitCredentialsStore();

	WebSocketToken getTokenForWebSocket(String R365ApiServiceUrl, String token) throws CoreException;
	
    public TokenPair refreshToken(String refreshToken, String clientId, boolean secure, String r365ApiServiceUrl)
            throws CoreException;

}

/*
 * Holds an access token that Jackson fills from the JSON property named "AccessToken".
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WebSocketToken {
	
	@JsonProperty("AccessToken")
	private String accessToken;
	
	public WebSocketToken() {
		// Do nothing
	}
	
	public String getAccessToken() {
		return accessToken;
	}
}

/*
 * Holds the token pair read from the token endpoint or from storage, and works out when the access
 * token runs out from the issue time and the lifetime.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An OAuth access/refresh token pair as the token endpoint returns it, with the local time it was
 * issued at, so that its expiry can be told.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenPair {

	@JsonProperty("access_token")
	private String accessToken;

	@JsonProperty("refresh_token")
	private String refreshToken;

	/** Lifetime of the access token in seconds. */
	@JsonProperty("expires_in")
	private Integer expiresIn;

	/** Epoch milliseconds at which the pair was received; 0 in a token endpoint reply. */
	@JsonProperty("issued_at")
	private long issuedAtMs;

	public TokenPair() {
		// for the JSON mapper
	}

	/**
	 * Sets all four fields directly; expiresIn may be null.
	 */
	public TokenPair(String accessToken, String refreshToken, Integer expiresIn, long issuedAtMs) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresIn = expiresIn;
		this.issuedAtMs = issuedAtMs;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	/**
	 * @return epoch milliseconds at which the access token expires; without a lifetime, the issue time
	 */
	@JsonIgnore
	public long getExpiresAt() {
		// Multiplying by 1000L makes the sum long, so large lifetimes do not overflow int; for
		// example, issuedAtMs 1,000,000 and expiresIn 3600 give 1,000,000 + 3,600,000 = 4,600,000.
		return expiresIn == null ? issuedAtMs : issuedAtMs + expiresIn * 1000L;
	}
}

/*
 * Jackson-filled model of a workspace; the JSON members workspaceId, isDefault and vendor are
 * mapped onto the fields, and other members are ignored. The nested location holds the API service
 * URL.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.model.IR365Workspace;

import java.util.Optional;

/**
 * A workspace as listed by desWorkspaceInfos. The auth id selects the workspace scope of the token
 * exchange.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365Workspace implements IR365Workspace {

	@JsonProperty("workspaceId")
	private String id;
	private String name;
	private String url;
	/**
	 * The name is explicit because the isDefault() getter alone would make Jackson expect a member
	 * called default.
	 */
	@JsonProperty("isDefault")
	private boolean isDefault;
	private String authId;
	@JsonProperty("vendor")
	private String vendor;
	private Location location;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Location {
		private String apiServiceUrl;

		public String getApiServiceUrl() {
			return apiServiceUrl;
		}
	}

	public R365Workspace() {
		// for the JSON mapper
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	public String getAuthId() {
		return authId;
	}

	/**
	 * Kept out of serialization so the Optional wrapper is not written; an absent vendor gives an
	 * empty Optional.
	 */
	@Override
	@JsonIgnore
	public Optional<String> getVendor() {
		return Optional.ofNullable(vendor);
	}

	public Location getLocation() {
		return location;
	}
}

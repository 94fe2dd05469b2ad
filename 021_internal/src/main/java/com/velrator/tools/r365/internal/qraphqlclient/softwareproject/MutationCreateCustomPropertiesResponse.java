/*
 * Maps the JSON reply of the create-custom-properties mutation. The top-level data object binds to
 * CreateCustomPropertiesData. Its one property, keyed by the mutation field, holds the returned
 * project as R365SoftwareProject with no further wrapper. Unknown JSON properties are ignored at
 * both levels.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationCreateCustomPropertiesResponse extends AbstractGraphQlResponse {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CreateCustomPropertiesData {

		@JsonProperty(value = "sftSoftwareCreateProjectCustomProperties")
		private R365SoftwareProject sftSoftwareCreateProjectCustomProperties;

		public CreateCustomPropertiesData() {
			super();
		}

		public R365SoftwareProject getCreateCustomPropertiesData() {
			return sftSoftwareCreateProjectCustomProperties;
		}
	}

	/**
	 * Stays null when the reply has no data object.
	 */
	private CreateCustomPropertiesData data;

	public CreateCustomPropertiesData getData() {
		return data;
	}
}

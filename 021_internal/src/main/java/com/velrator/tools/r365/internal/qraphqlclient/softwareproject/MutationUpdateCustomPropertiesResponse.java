/*
 * Maps the JSON reply of the update-custom-properties mutation. The top-level data object binds to
 * UpdateCustomPropertiesData. Its one property holds the project that the mutation field returns
 * directly, with no data wrapper. Unknown JSON properties are ignored at both levels.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationUpdateCustomPropertiesResponse extends AbstractGraphQlResponse {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UpdateCustomPropertiesData {

		@JsonProperty(value = "sftSoftwareUpdateProjectCustomProperties")
		private R365SoftwareProject sftSoftwareUpdateProject;

		public UpdateCustomPropertiesData() {
			super();
		}

		public R365SoftwareProject getUpdateCustomPropertiesData() {
			return sftSoftwareUpdateProject;
		}
	}

	private UpdateCustomPropertiesData data;

	public UpdateCustomPropertiesData getData() {
		return data;
	}
}

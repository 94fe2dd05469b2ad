/*
 * Jackson binding target for the workspaces reply: the desWorkspaceInfos array under data lands in
 * a private field, and unknown properties are ignored at both levels.
 */
package com.velrator.tools.r365.internal.qraphqlclient.workspace;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365Workspace;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetWorkspacesResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class WorkspacesData {
		public R365Workspace[] getWorkspaces() {
			return workpaces;
		}

		/**
		 * The Java field name differs from the JSON key, so this annotation is what makes the
		 * array bind.
		 */
		@JsonProperty("desWorkspaceInfos")
		private R365Workspace[] workpaces;
	}

	public WorkspacesData getData() {
		return data;
	}

	private WorkspacesData data;
}

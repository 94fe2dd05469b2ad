/*
 * Deserialized reply to an action wait: a result string plus a data object carrying code, scope,
 * state, session_state, iss and error values.
 */
package com.velrator.tools.r365.internal.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionWaitResponse {
	private String actionResult;

	/**
	 * Non-static, so each instance belongs to an enclosing ActionWaitResponse.
	 */
	public class ActionWaitData {
		public String getCode() {
			return code;
		}

		public String getScope() {
			return scope;
		}

		public String getState() {
			return state;
		}

		public String getSessionState() {
			return sessionState;
		}

		public String getIss() {
			return iss;
		}

		public String getError() {
			return error;
		}

		private String code;
		private String scope;
		private String state;

		/**
		 * Only this field's JSON key differs from its Java name; the others bind by matching name.
		 */
		@JsonProperty("session_state")
		private String sessionState;

		private String iss;
		private String error;
	}

	public String getActionResult() {
		return actionResult;
	}

	public ActionWaitData getData() {
		return data;
	}

	private ActionWaitData data;
}

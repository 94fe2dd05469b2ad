/*
 * Reads the JSON error body of a failed credential request and pulls out its "error" field, which
 * ApiGetCredential compares with the CAUSE constants. Reading and parsing errors are logged and
 * swallowed, so the caller always gets a string or null back.
 */
package com.velrator.tools.smartbrowser.api.credential;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.utils.UtilAccessIOStream;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class CredentialError {
	public static final String CAUSE_INVALID_PARAMETER = "invalid_parameter";
	public static final String CAUSE_AUTHENTICATION_FAILED = "authentication_failed";
	public static final String CAUSE_OBSOLETE_CREDENTIAL = "obsolete_credential";

	/**
	 * Returns "" when reading or parsing fails, and null when the JSON has no "error" field.
	 * Neither matches a CAUSE constant, so the caller falls back to a plain HTTP status error.
	 */
	public String getErrorCause(HttpURLConnection conn) {
		String strErrorCause = "";
		try {
			String strResult = getApiResult(conn);
			strErrorCause = parseResult(strResult);
		} catch (SBCoreException e) {
			e.printStackTrace();
			strErrorCause = "";
		}
		return strErrorCause;
	}

	private String getApiResult(HttpURLConnection conn) throws SBCoreException {
		String strResult = null;
		try {
			// Uses the error stream because a non-200 reply's body is not readable through
			// getInputStream.
			InputStream in = conn.getErrorStream();
			strResult = UtilAccessIOStream.readDataFromInputStream(in, "UTF-8");
		} catch (SBCoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_GET_INFO, e);
		}
		return strResult;
	}

	/**
	 * For {"error":"invalid_parameter"} returns "invalid_parameter"; text that is not JSON becomes
	 * CANT_GET_ERROR_CAUSE.
	 */
	private String parseResult(String strResult) throws SBCoreException {
		String strError = null;
		try {
			JsonObject jsonReturn = JsonParser.parseString(strResult).getAsJsonObject();
			JsonElement eleError = jsonReturn.get("error");
			strError = (eleError != null) ? eleError.getAsString() : null;
		} catch (JsonParseException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_ERROR_CAUSE, e);
		}
		return strError;
	}
}

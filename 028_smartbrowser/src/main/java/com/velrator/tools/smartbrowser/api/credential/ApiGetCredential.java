/*
 * Signs in with an email address and hashed password, and turns the server's reply into a
 * credential ID and secret. execute POSTs a form body built by CredentialApiUrlMaker and reads the
 * UTF-8 reply. It takes the "token" field from the reply's JSON and derives both values with
 * HMAC-SHA256 over that token, keyed by the email address for the ID and by the hashed password
 * for the secret. The getters return null before the first execute, and empty strings if a later
 * execute throws.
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
import com.velrator.tools.smartbrowser.utils.UtilHmac;
import com.velrator.tools.smartbrowser.utils.UtilWebInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ApiGetCredential {
	private String currentEmailAddress;
	private String currentPasswordHashed;

	/**
	 * Raw reply body and the token taken from it; both keep the values of the last execute that
	 * got that far.
	 */
	private String strApiResult;
	private String strRundomNumber;

	private String credentialID;
	private String credentialSecret;

	public ApiGetCredential(String emailAddress, String passwordHashed) throws SBCoreException {
		currentEmailAddress = emailAddress;
		currentPasswordHashed = passwordHashed;
	}

	public void execute() throws SBCoreException {
		HttpURLConnection conn = null;

		// Clearing first means a failed call leaves empty strings instead of the previous call's
		// pair.
		credentialID = "";
		credentialSecret = "";

		URL apiURL = makeApiUrl();
		String apiParams = makeApiParams();
		try {
			conn = sendApiRequest(apiURL, apiParams);
			strApiResult = getApiResult(conn);
		} finally {
			if( conn != null )
				conn.disconnect();
		}
		strRundomNumber = parseReturnValue(strApiResult);
		convertToCredentialInfo(strRundomNumber);
	}

	public String getCredentialID() {
		return credentialID;
	}

	public String getCredentialSecret() {
		return credentialSecret;
	}

	private URL makeApiUrl() throws SBCoreException {
		URL apiURL = null;
		try {
			CredentialApiUrlMaker urlMaker = new CredentialApiUrlMaker();
			String strApiURL = urlMaker.makeCredentialApiURL();
			apiURL = new URL(strApiURL);
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_GET_CREDENTIAL_INFO, e);
		}
		return apiURL;
	}

	private String makeApiParams() throws SBCoreException {
		CredentialApiUrlMaker urlMaker = new CredentialApiUrlMaker();
		String apiParams = urlMaker.makeCredentialApiParams(currentEmailAddress, currentPasswordHashed);
		return apiParams;
	}

	/**
	 * Returns a connection that has already answered 200; any other status or I/O failure throws,
	 * so execute never sees a null connection here.
	 */
	private HttpURLConnection sendApiRequest(URL apiURL, String apiParams) throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			String apiParamsUtf8 = new String ( apiParams.getBytes ( "UTF-8" ), "UTF-8" );
			conn = connectToHttpURLbyPOST(apiURL, apiParamsUtf8);
		} catch (UnsupportedEncodingException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_GET_CREDENTIAL_INFO, e);
		}
		return conn;
	}

	/**
	 * Writes params as the request body and then checks the status; the body of a 200 reply is
	 * left unread for getApiResult.
	 */
	private HttpURLConnection connectToHttpURLbyPOST(URL url, String params) throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(UtilWebInfo.getHttpTimeoutValue());
			conn.setReadTimeout(UtilWebInfo.getHttpTimeoutValue());
			conn.setRequestProperty("User-Agent","SmartBrowser (e2studio)");
			// Must be set before getOutputStream, or the connection refuses to send a body.
			conn.setDoOutput(true);

			OutputStream out = conn.getOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeBytes(params);
			dataOut.flush();
			dataOut.close();

			conn.connect();

			int httpStatusCode = conn.getResponseCode();
			String httpResponseMessage = conn.getResponseMessage();
			// For a 401 the JSON error body decides the type: "authentication_failed" gives the
			// invalid-account type and "invalid_parameter" gives CANT_GET_CREDENTIAL_INFO. Every
			// other case, including other statuses, gives HTTP_STATUS_ERR with details such as
			// "500 Internal Server Error".
			if (httpStatusCode != HttpURLConnection.HTTP_OK) {
				String cause = "";
				if (httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					CredentialError credentialError = new CredentialError();
					cause = credentialError.getErrorCause(conn);
				}
				// Disconnects here because the exception leaves execute's conn null, so its
				// finally block cannot release this connection.
				conn.disconnect();
				if (CredentialError.CAUSE_AUTHENTICATION_FAILED.equals(cause)) {
					throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_MYRENESAS_ACCOUNT, null);
				} else if (CredentialError.CAUSE_INVALID_PARAMETER.equals(cause)){
					throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_CREDENTIAL_INFO, null);
				} else {
					String details = String.format("%d %s", httpStatusCode, httpResponseMessage);
					throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.HTTP_STATUS_ERR, null, details);
				}
			}
		} catch (ProtocolException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		}

		return conn;
	}

	/**
	 * Reads the success body as UTF-8; read failures become CANT_GET_INFO.
	 */
	private String getApiResult(HttpURLConnection conn) throws SBCoreException {
		String strResult = null;
		try {
			InputStream in = conn.getInputStream();
			strResult = UtilAccessIOStream.readDataFromInputStream(in, "UTF-8");
		} catch (SBCoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_GET_INFO, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_GET_INFO, e);
		}
		return strResult;
	}

	/**
	 * Expects an object such as {"token":"abc"} and returns "abc". A missing token gives null, and
	 * text that is not JSON gives CANT_GET_CREDENTIAL_INFO.
	 */
	private String parseReturnValue(String strResult) throws SBCoreException {
		String strToken = null;
		try {
			JsonObject jsonReturn = JsonParser.parseString(strResult).getAsJsonObject();
			JsonElement eleToken = jsonReturn.get("token");
			strToken = (eleToken != null) ? eleToken.getAsString() : null;
		} catch (JsonParseException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_GET_CREDENTIAL_INFO, e);
		}
		return strToken;
	}

	/**
	 * ID and secret both depend on the token, so each new token yields a new pair even for the
	 * same account.
	 */
	private void convertToCredentialInfo(String strRundomNumber) throws SBCoreException {
		credentialID = UtilHmac.hmacsha256(currentEmailAddress, strRundomNumber);
		credentialSecret = UtilHmac.hmacsha256(currentPasswordHashed, strRundomNumber);
	}
}

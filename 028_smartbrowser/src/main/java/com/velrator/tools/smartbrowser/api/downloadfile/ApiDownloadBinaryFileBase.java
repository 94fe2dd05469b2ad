/*
 * Shared HTTP layer for the download classes: every request goes through commonConnectToHttpURL,
 * which sets the method, timeouts, redirect policy, headers and an optional POST body, then
 * connects. When RegionManager reports the old web system, redirects are not followed, and a 302
 * is answered by re-sending to the same URL as a POST with an agreement parameter. sendApiRequest
 * turns any final non-200 status into an SBCoreException, mapping 401 credential causes to
 * specific types. The static helpers use HEAD to read the size or modification time without a
 * body. IOExceptions become CANT_CONNECT_HTTP.
 */
package com.velrator.tools.smartbrowser.api.downloadfile;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.api.credential.CredentialError;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.utils.UtilDebugTracing;
import com.velrator.tools.smartbrowser.utils.UtilWebInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

abstract class ApiDownloadBinaryFileBase {
	/**
	 * Form body of the POST that answers an old-site 302.
	 */
	private static final String	STRING_API_PARA_AGREEMENT		= "agreement=agree";
	
	public ApiDownloadBinaryFileBase() {
	}
	
	/**
	 * Returns the Content-Length of the final response when its status is 200, otherwise -1. For
	 * example, a 404 gives -1, and so does a 200 with no length header, because getContentLength
	 * reports -1 then.
	 */
	public static int getFileSize(URL apiURL) throws SBCoreException {
		int downloadFileSize = -1;
		HttpURLConnection conn = null;
		
		int httpStatusCode = 0;
		try{
			conn = connectToHttpURLbyHEAD(apiURL, null);
			httpStatusCode = conn.getResponseCode();
			
			// Only reachable on the old site, where redirects are not followed, so the 302 arrives
			// here and is answered with the agreement POST; its status replaces the HEAD one.
			if(!RegionManager.isNewWebSystem() &&
				httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP){
				String apiParams = STRING_API_PARA_AGREEMENT;
				String apiParamsUtf8 = new String(apiParams.getBytes("UTF-8"), "UTF-8");
				conn = connectToHttpURLbyPOST(apiURL, apiParamsUtf8, null);	
				httpStatusCode = conn.getResponseCode();						
			}					
			if(httpStatusCode == HttpURLConnection.HTTP_OK) {
				downloadFileSize = conn.getContentLength();
			}
		} catch (ProtocolException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return downloadFileSize;
	}
	
	/**
	 * @return file modification date
	 * 0   - can't get modification date
	 * >0  - success to get
	 */
	public static long getFileModificationDate(URL url) throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			conn = connectToHttpURLbyHEAD(url, null);
			// Any status other than 200, including an old-site 302, yields 0, as the contract
			// above states.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0; // can't get last modification
			}
			// getLastModified gives milliseconds since the epoch, or 0 when the header is absent,
			// which also fits the 0 contract.
			return conn.getLastModified();
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	protected HttpURLConnection sendApiRequest(
			URL apiURL, 
			boolean bIgnoreHTTP302) throws SBCoreException {
		return sendApiRequest(apiURL, bIgnoreHTTP302, null);
	}
	/**
	 * Returns a connected connection whose status is 200, or on the old site a 302 when
	 * bIgnoreHTTP302 is true. The caller owns the returned connection and must disconnect it.
	 */
	protected HttpURLConnection sendApiRequest(
			URL apiURL, 
			boolean bIgnoreHTTP302,
			Map<String, String> requestProperties) throws SBCoreException {
		
		HttpURLConnection conn = null;
		int httpStatusCode = 0;
		try {
			conn = connectToHttpURLbyGET(apiURL, requestProperties);
			httpStatusCode = conn.getResponseCode();
			
			/* Only Old website, do the following:
			 * - If moved: do POST with agreement */				
			if(!RegionManager.isNewWebSystem() &&
				httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP){
				
				// Hands back the 302 connection as is, skipping both the POST and the status check
				// below.
				if(bIgnoreHTTP302){
					return conn;
				}/// else, send POST API request
				
				String apiParams = STRING_API_PARA_AGREEMENT;
				String apiParamsUtf8 = new String(apiParams.getBytes("UTF-8"), "UTF-8");
				conn = connectToHttpURLbyPOST(apiURL, apiParamsUtf8, requestProperties);				
				httpStatusCode = conn.getResponseCode();						
			}					
			// Any final non-200 status ends here: the connection is disconnected and an exception
			// is always thrown.
			if(httpStatusCode != HttpURLConnection.HTTP_OK){
				String cause = "";
				// Only a 401 has its cause read by CredentialError. For other statuses, cause
				// stays "" and falls through to the generic HTTP_STATUS_ERR.
				if (httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
					CredentialError credentialError = new CredentialError();
					cause = credentialError.getErrorCause(conn);
				}
				conn.disconnect();
				
				if(cause.equals("obsolete_credential")){
					// Sets this boolean preference to true before throwing, for both credential
					// causes.
					Activator.getDefault().getPreferenceStore().setValue(
						"Setting.MyVelrator.ShowDlg",
						true);
					throw SBCoreExceptionManager.createSBCoreException(
							SBCoreExceptionType.INVALID_MYRENESAS_ACCOUNT, null);
				}else if(cause.equals("invalid_parameter")){
					Activator.getDefault().getPreferenceStore().setValue(
						"Setting.MyVelrator.ShowDlg",
						true);
					throw SBCoreExceptionManager.createSBCoreException(
							SBCoreExceptionType.INVALID_CREDENTIAL_INFO, null);
				}
				String httpResponseMessage = conn.getResponseMessage();
				// For example, status 404 with message "Not Found" gives the details "404 Not
				// Found".
				String details = String.format("%d %s", httpStatusCode, httpResponseMessage);
				throw SBCoreExceptionManager.createSBCoreException(
						SBCoreExceptionType.HTTP_STATUS_ERR, null, details);
			}
		} catch (UnsupportedEncodingException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		}
		return conn;
	}
	
	/**
	 * The three wrappers differ only in the method string and in whether a POST body is passed.
	 */
	private static HttpURLConnection connectToHttpURLbyGET(
			URL url, Map<String,String> requestProperties) throws SBCoreException {
		return commonConnectToHttpURL("GET", url, null, requestProperties);		
	}
	private static HttpURLConnection connectToHttpURLbyPOST(
			URL url, String params, Map<String,String> requestProperties) throws SBCoreException {
		return commonConnectToHttpURL("POST", url, params, requestProperties);
	}
	private static HttpURLConnection connectToHttpURLbyHEAD(
			URL url, Map<String,String> requestProperties) throws SBCoreException {
		return commonConnectToHttpURL("HEAD", url, null, requestProperties);
	}
	
	private static HttpURLConnection commonConnectToHttpURL(
			String requestMethod, URL url, String params,
			Map<String,String> requestProperties) throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod(requestMethod);
			/* Redirects are followed automatically only on the new website */
			conn.setInstanceFollowRedirects(RegionManager.isNewWebSystem());
			conn.setAllowUserInteraction(false);
			// The same value bounds both connecting and each read.
			conn.setConnectTimeout(UtilWebInfo.getHttpTimeoutValue());
			conn.setReadTimeout(UtilWebInfo.getHttpTimeoutValue());
			conn.setRequestProperty("User-Agent", "SmartBrowser (e2studio)");
			// Caller headers are applied after the default User-Agent, so a caller entry with that
			// key replaces it.
			if(requestProperties != null){
				for (Entry<String, String> entry : requestProperties.entrySet()) {
				    conn.setRequestProperty(entry.getKey(), entry.getValue());					
				}				
			}
			// A body is written only for POST with non-null params. writeBytes sends each char as
			// its low byte.
			if(requestMethod.equals("POST") && params != null){
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				DataOutputStream dataOut = new DataOutputStream(out);
				dataOut.writeBytes(params);
				dataOut.flush();
				dataOut.close();
			}
			UtilDebugTracing.debug("FileDownloadRequests",
					String.format("Connection: %s %s", conn.getRequestMethod(), conn.getURL()));
			UtilDebugTracing.debug("FileDownloadRequests", 
					String.format("Request-header: %s", conn.getRequestProperties()));			
			// For a POST, getOutputStream has already connected, so this call then has no further
			// effect.
			conn.connect();
			// Reading the header fields waits for the response, so the returned connection already
			// has its status available.
			UtilDebugTracing.debug("FileDownloadRequests", 
					String.format("Response-header: %s", conn.getHeaderFields()));
			return conn;
		} catch (ProtocolException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_CONNECT_HTTP, e);
		}
	}

}

/*
 * Builds the address and the form body for the credential request. The URL is the configured
 * schema and domain followed by a fixed path. The body carries the agent, a timestamp, the
 * URL-encoded user and a mac, which is HMAC-SHA256 keyed by the hashed password over the path,
 * agent, timestamp and raw email joined in that order.
 */
package com.velrator.tools.smartbrowser.api.credential;

import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.utils.UtilDate;
import com.velrator.tools.smartbrowser.utils.UtilHmac;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CredentialApiUrlMaker {
	private static final String STRING_URI_SCHEMA = VelratorCom.STRING_SCHEMA_credential;
	private static final String STRING_URI_DOMAIN = VelratorCom.STRING_DOMAIN_credential;
	private static final String STRING_URI_CREDENTIAL_ROOT     = "/gur/credential.do";
	private static final String STRING_PARAM_AGENT = VelratorCom.STRING_AGENT_credential;

	protected String makeCredentialApiURL() {
		String strURL = getSchema() + getDomain() + getApiPath();
		return strURL;
	}

	protected String makeCredentialApiParams(String emailAddress, String passwordHashed) throws SBCoreException {
		String timestamp = UtilDate.getTimeStamp();
		// One timestamp value goes into both ts and the mac, so the two always match; only the
		// user field is URL-encoded.
		String strParams = "agent=" + getAgent() + "&ts=" + timestamp + "&user=" + URLEncoder.encode(emailAddress, StandardCharsets.UTF_8) + "&mac=" + getHmac(emailAddress, passwordHashed, timestamp) ;
		return strParams;
	}

	private String getSchema() {
		return STRING_URI_SCHEMA;
	}

	private String getDomain() {
		return STRING_URI_DOMAIN;
	}

	private String getApiPath() {
		return STRING_URI_CREDENTIAL_ROOT;
	}

	private String getAgent() {
		return STRING_PARAM_AGENT;
	}

	private String getHmac(String emailAddress, String passwordHashed, String timestamp) throws SBCoreException  {
		String strKey = passwordHashed;
		// Joined with no separators and using the unencoded email; reordering these parts changes
		// the mac.
		String strMessage = getApiPath() + getAgent() + timestamp + emailAddress;
		return UtilHmac.hmacsha256(strKey, strMessage);
	}
}

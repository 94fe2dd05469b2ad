/*
 * Appends a signed query to a file URL path, using the credential ID and secret that
 * ApiGetCredential produces. The agent falls back to VelratorCom.STRING_AGENT when null is passed.
 */
package com.velrator.tools.smartbrowser.api.credential;

import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.utils.UtilDate;
import com.velrator.tools.smartbrowser.utils.UtilHmac;

public class LoggingApiUrlMaker {
	private static final String STRING_AGENT_DEFAULT = VelratorCom.STRING_AGENT;
	private String strAgent;

	public LoggingApiUrlMaker(String agent) {
		strAgent = (agent != null ) ? agent : STRING_AGENT_DEFAULT;
	}

	public String convertLoggingApiPath(String strFileURLPath, String credentialID, String credentialSecret) throws SBCoreException {
		String timestamp = UtilDate.getTimeStamp();
		// For path "/a/b" the result is "/a/b?agent=A&credentialId=I&ts=T&mac=M", with the values
		// appended unencoded and one timestamp shared by ts and mac.
		String strLoggingApiURLPath = strFileURLPath  + "?" + "agent=" + getAgent() + "&credentialId=" + credentialID + "&ts=" + timestamp + "&mac=" + getHmac(strFileURLPath, credentialID, credentialSecret, timestamp) ;
		return strLoggingApiURLPath;
	}

	private String getAgent() {
		return strAgent;
	}

	private String getHmac(String strFileURLPath, String credentialID, String credentialSecret, String timestamp) throws SBCoreException  {
		String strKey = credentialSecret;
		// Keyed by the credential secret over path, agent, ID and timestamp joined without
		// separators; this order differs from the credential request's mac.
		String strMessage = strFileURLPath + getAgent() + credentialID + timestamp;
		return UtilHmac.hmacsha256(strKey, strMessage);
	}
}

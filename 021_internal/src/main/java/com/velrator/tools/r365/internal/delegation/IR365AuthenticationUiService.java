package com.velrator.tools.r365.internal.delegation;

/**
 * This service allows the R365 Library plugin to delegate authentication UI
 * responsibility, such as popping open a browser.
 *
 */
public interface IR365AuthenticationUiService {
	/**
	 * Opens the default web browser to the specified authorization URL, or returns false if the URL could
	 * not be opened.
	 * @param authorizationUrl The URL to be opened in the browser
	 * @return <code>true</code> if the URL was opened successfully, <code>false</code> otherwise
	 */
	public boolean openAuthorizationUrl(String authorizationUrl);
}

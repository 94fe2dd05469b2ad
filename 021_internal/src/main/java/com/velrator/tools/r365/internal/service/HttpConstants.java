package com.velrator.tools.r365.internal.service;

/**
 * @class HttpConstants <br>
 *        Class to place the required HTTP constants.
 */
public class HttpConstants {
	/** HTTP Constants**/
	
	/** HTTP User agent**/
	public static final String HTTP_USER_AGENT = "User-Agent";
	
	/** HTTP User agent value**/
	public static final String HTTP_USER_AGENT_VALUE = "AltiumAuthClient/1.0";
	
	/** HTTP Accept tag**/
	public static final String HTTP_ACCEPT = "Accept";
	
	/** HTTP Accept json value**/
	public static final String HTTP_ACCEPT_JSON = "application/json";
	
	/** HTTP Content type field tag**/
	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	
	/** HTTP Content type json header value**/
	public static final String HTTP_CONTENT_TYPE_JSON = "application/json";
	
	/** HTTP Content type form header value**/
	public static final String HTTP_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	
	/** HTTP Authorization**/
	public static final String HTTP_AUTHORIZATION = "Authorization";

	/** HTTP Authorization basic prefix value**/
	public static final String HTTP_AUTHORIZATION_BASIC_PREFIX = "Basic ";

	/** HTTP Authorization bearer prefix value**/
	public static final String HTTP_AUTHORIZATION_BEARER_PREFIX = "Bearer ";

	/** HTTP Authorization afs session prefix value**/
	public static final String HTTP_AUTHORIZATION_AFS_SESSION_ID_PREFIX = "AFSSessionID ";

	/** HTTP Body secure param value**/
	public static final String HTTP_BODY_PARAM_SECURE = "secure=1";

	/** HTTP Body token field tag**/
	public static final String HTTP_BODY_TOKEN_FIELD = "token";

	/** HTTP Body query field tag**/
	public static final String HTTP_BODY_QUERY_FIELD = "query";

	/** HTTP Body variables field tag**/
	public static final String HTTP_BODY_VARIABLES_FIELD = "variables";

	/** HTTP Response OK status code**/
	public static final int HTTP_RESPONSE_STATUS_CODE_OK = 200;

	/** HTTP Request Timeout**/
	public static final int HTTP_REQUEST_TIMEOUT = 300;

	/**
	* @brief private default constructor.
	*/
	private HttpConstants()  {
	}
}

/*
 * Provides a null-tolerant decoder for five HTML entities and a three-group register pattern.
 */
package com.velrator.tools.smartmanual.ui.views;

import java.util.regex.Pattern;

public class StringUtils {
	
	/** 
	 * Decodes the html entitites. 
	 * 
	 * @param htmlString the html string
	 * 
	 * @return the string
	 */
	public static String decodeHtlmEntities(final String htmlString) {
		String decodedString = htmlString;
		
		if(decodedString != null) {
			decodedString = decodedString.replaceAll("&quot;", "\"");
			decodedString = decodedString.replaceAll("&apos;", "'");
			// Because &amp; is decoded before &lt; and &gt;, "&amp;lt;" ends as "<", while
			// "&amp;quot;" ends as "&quot;".
			decodedString = decodedString.replaceAll("&amp;", "&");
			decodedString = decodedString.replaceAll("&lt;", "<");
			decodedString = decodedString.replaceAll("&gt;", ">");
		}
	
		return decodedString;
	}
	
	/**
	 * Group 1 is a run without dots, group 2 is an optional dot plus one non-space character, and
	 * group 3 is parenthesized text. For example, "ABC(1)" splits into "AB", "C" and "(1)".
	 */
	public static final Pattern REGISTER_MODULE_REGEX = Pattern.compile("([^.]+)([.]?\\S)([(].+[)])");

}

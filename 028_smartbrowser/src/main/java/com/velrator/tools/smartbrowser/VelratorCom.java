package com.velrator.tools.smartbrowser;

import org.eclipse.osgi.util.NLS;

/**
 * Velrator web site information.
 * The web site is defined in properties.
 */
public class VelratorCom extends NLS {
	/**
	 * Base name of the properties bundle. NLS fills each public static field below from the key
	 * with the same name, so renaming a field means renaming its key too.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.smartbrowser.renesascom"; //$NON-NLS-1$

	public static String STRING_SCHEMA_root;
	public static String STRING_SCHEMA_tornado;
	public static String STRING_SCHEMA_credential;
	
	public static String STRING_N_DOMAIN;
	public static String STRING_N_DOMAIN_tornado;
	
	public static String STRING_DOMAIN_document;
	public static String STRING_DOMAIN_credential;
	public static String STRING_DOMAIN_toolnews;
	
	public static String STRING_DOMAIN_RegionGl;
	public static String STRING_DOMAIN_RegionJp;
	public static String STRING_DOMAIN_RegionEu;
	public static String STRING_DOMAIN_RegionSg;
	public static String STRING_DOMAIN_RegionAm;
	public static String STRING_DOMAIN_RegionKr;
	public static String STRING_DOMAIN_RegionCn;
	public static String STRING_DOMAIN_RegionHk;
	public static String STRING_DOMAIN_RegionTw;

	public static String STRING_AGENT;
	public static String STRING_AGENT_credential;
	public static String STRING_AGENT_FIT;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, VelratorCom.class);
		// the web sites may be reached through another server: its URL then stands before each domain
		String site = System.getProperty("com.velrator.tools.smartbrowser.siteUrl"); //$NON-NLS-1$
		if (site != null) {
			STRING_SCHEMA_root = STRING_SCHEMA_tornado = STRING_SCHEMA_credential = site + "/"; //$NON-NLS-1$
		}
	}

	/**
	 * No instances; the values are only read as static fields.
	 */
	private VelratorCom() {}

}

package com.velrator.tools.smartbrowser;

import org.eclipse.osgi.util.NLS;

/**
 * Velrator web site information.
 * The web site is defined in properties.
 */
public class VelratorComMcu extends NLS {
	/**
	 * Same binding as VelratorCom: each field name must match a key in this bundle.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.smartbrowser.renesascommcu"; //$NON-NLS-1$

	public static String STRING_RL78_MCU_FAMILY;
	public static String STRING_RL78_TOOLNEWS_HTMLFILE_EN;
	public static String STRING_RL78_TOOLNEWS_HTMLFILE_JP;

	public static String STRING_RX_MCU_FAMILY;
	public static String STRING_RX_TOOLNEWS_HTMLFILE_EN;
	public static String STRING_RX_TOOLNEWS_HTMLFILE_JP;

	public static String STRING_RZ_MCU_FAMILY;
	public static String STRING_RZ_TOOLNEWS_HTMLFILE_EN;
	public static String STRING_RZ_TOOLNEWS_HTMLFILE_JP;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, VelratorComMcu.class);
	}

	private VelratorComMcu() {}

}

/*
 * Exposes localized strings as public static fields that the OSGi NLS runtime fills from the
 * properties bundle named by BUNDLE_NAME, matching each field to the key with the same name. The
 * fields come in groups: a title pattern, pairs of debug-tool server names and keywords, and
 * toolchain keywords. SmartStatusManager reads them in its static initializer to build its lookup
 * maps, so they must be loaded before that initializer runs.
 */
package com.velrator.tools.smartstatusmanager;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle. Every public static String field below needs a key with
	 * exactly the same name in it.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.smartstatusmanager.messages"; //$NON-NLS-1$

	/**
	 * Used as a MessageFormat pattern, with the keyword substituted as argument 0.
	 */
	public static String SmartStatusManager_TITLE;

	/**
	 * In each pair, the _NAME value must equal the server name returned by
	 * GDBServerContribution.getServerName, because SmartStatusManager looks up the _KEY keyword by
	 * that name.
	 */
	public static String SmartStatusManager_RX_SIMULATOR_NAME;
	public static String SmartStatusManager_RX_SIMULATOR_KEY;
	public static String SmartStatusManager_RX_E1_NAME;
	public static String SmartStatusManager_RX_E1_KEY;
	public static String SmartStatusManager_RX_E2_NAME;
	public static String SmartStatusManager_RX_E2_KEY;
	public static String SmartStatusManager_RX_E20_NAME;
	public static String SmartStatusManager_RX_E20_KEY;
	public static String SmartStatusManager_RX_E2LITE_NAME;
	public static String SmartStatusManager_RX_E2LITE_KEY;
	public static String SmartStatusManager_RX_EZ_NAME;
	public static String SmartStatusManager_RX_EZ_KEY;
	public static String SmartStatusManager_RX_JLINK_NAME;
	public static String SmartStatusManager_RX_JLINK_KEY;

	public static String SmartStatusManager_RL78_SIMULATOR_NAME;
	public static String SmartStatusManager_RL78_SIMULATOR_KEY;
	public static String SmartStatusManager_RL78_E1E20_NAME;
	public static String SmartStatusManager_RL78_E1E20_KEY;
	public static String SmartStatusManager_RL78_E2_NAME;
	public static String SmartStatusManager_RL78_E2_KEY;
	public static String SmartStatusManager_RL78_E2LITE_NAME;
	public static String SmartStatusManager_RL78_E2LITE_KEY;
	public static String SmartStatusManager_RL78_EZ_NAME;
	public static String SmartStatusManager_RL78_EZ_KEY;
	public static String SmartStatusManager_RL78_IECUBE_NAME;
	public static String SmartStatusManager_RL78_IECUBE_KEY;

	public static String SmartStatusManager_ARM_JLINK_NAME;
	public static String SmartStatusManager_ARM_JLINK_KEY;

	public static String SmartStatusManager_RH850_E1_NAME;
	public static String SmartStatusManager_RH850_E1_KEY;

	/**
	 * Paired in SmartStatusManager with the toolchain base-id constants, and looked up by
	 * substring match.
	 */
	public static String SmartStatusManager_CCRX_TOOLCHAIN_KEY;
	public static String SmartStatusManager_CCRL_TOOLCHAIN_KEY;
	public static String SmartStatusManager_GCC_RL78_TOOLCHAIN_KEY;
	public static String SmartStatusManager_GCC_RX_TOOLCHAIN_KEY;
	public static String SmartStatusManager_GCC_RZ_TOOLCHAIN_KEY;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Holds only static fields, so it is never instantiated.
	 */
	private Messages() {
	}
}

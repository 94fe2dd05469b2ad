/*
 * Holds shared string constants in one non-instantiable class: punctuation tokens, a not-assigned
 * marker, list and view identifiers, attribute names, dot-prefixed suffixes, result-set keys and a
 * plugin id.
 */
package com.velrator.tools.pinconfigurator.util;

public class PinConst
{
	/**
	 * Constants only; not instantiable.
	 */
	private PinConst()
	{
	}

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String COMMA = ","; //$NON-NLS-1$
	public static final String DOT = ".";
	public static final String HYPHEN = "-";
	public static final String UNDERSCORE = "_";
	public static final String SLASH = "/";
	public static final String DOUBLE_QUOTE = "\"";

	/**
	 * A fixed literal, unlike the localized not-assigned text that PinComparator compares against,
	 * so the two must not be mixed up.
	 */
	public static final String NOT_ASSIGNED = "NotAssigned";

	public static final String PIN_LIST = "PIN_LIST"; //$NON-NLS-1$
	public static final String FUN_LIST = "FUNCTION_LIST"; //$NON-NLS-1$
	public static final String PACKAGE_VIEW = "PACKAGE_VIEW"; //$NON-NLS-1$
	public static final String PIN_FUNCTION = "PIN_FUNCTION"; //$NON-NLS-1$
	public static final String TRUSTZONE_SECURE = "TrustZone Secure"; //$NON-NLS-1$
	public static final String SOLUTION = "Solution"; //$NON-NLS-1$

	public static final String PRECEDING = "preceding";
	public static final String PORTS_COMP = "port";
	public static final String SYMPOLIC_NAME = "symbolic_name";
	public static final String COMMENT = "comment";
	public static final String PORT_CAPABILITYLIST = "capabilitylist";
	public static final String PERIPHERALS_USAGE = "usage";

	/**
	 * These three begin with a dot, unlike the plain attribute names above.
	 */
	public static final String PORT_GROUP_CONF = ".pairing";
	public static final String PORT_GROUP_MIX = ".free";
	public static final String OPERATION_MODE = ".mode";

	/**
	 * Keys that name the success and failure sets.
	 */
	public static final String KEY_SUCCESS_SET = "successSet"; //$NON-NLS-1$
	public static final String KEY_FAILURE_SET = "failureSet"; //$NON-NLS-1$

	/**
	 * A different plugin id from PinConfiguratorUtil.PLUGIN_ID.
	 */
	public static final String PLUGIN_ID_MCAL = "com.velrator.tools.mcalconfigurator";

}

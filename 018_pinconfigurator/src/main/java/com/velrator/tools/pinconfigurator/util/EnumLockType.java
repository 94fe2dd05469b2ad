package com.velrator.tools.pinconfigurator.util;

/**
 * Reasons a pin setting can be locked; NOLOCK means it stays editable.
 */
public enum EnumLockType {

	/* No lock */
	NOLOCK,

	/* OTHER LOCK - with reason */
	CUSTOM,

	/* Lock due to security project */
	SECURE,

}

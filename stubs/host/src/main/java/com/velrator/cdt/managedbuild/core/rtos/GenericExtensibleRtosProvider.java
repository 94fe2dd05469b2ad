// Stand-in for the IDE maker's RTOS provider (com.velrator.cdt.managedbuild.core): only the "no RTOS" choice is used.
package com.velrator.cdt.managedbuild.core.rtos;

public class GenericExtensibleRtosProvider {

	/** The RTOS instance the new-project wizard hands over when no RTOS is selected. */
	public static class NullRtosInstance {
	}
}

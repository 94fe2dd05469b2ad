/*
 * Holds the FreeRTOS kernel download texts; when the class initializes, NLS fills each public
 * String field with the bundle value whose key matches the field name.
 */
package com.velrator.tools.github.common;

import org.eclipse.osgi.util.NLS;

public class FreeRtosKernelMessages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.tools.github.common.FreeRtosKernelMessages"; //$NON-NLS-1$
	public static String downloadProviderLabel;
	public static String downloadProviderTask;
	public static String downloadProviderDownloadingList;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, FreeRtosKernelMessages.class);
	}

	private FreeRtosKernelMessages() {
	}
}

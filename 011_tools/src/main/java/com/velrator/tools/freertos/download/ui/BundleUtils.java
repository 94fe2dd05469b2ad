/*
 * Looks up this plug-in's OSGi bundle once, caches it, and uses it to reach the platform log so
 * exceptions can be recorded as error statuses; if the bundle cannot be found, logging does
 * nothing.
 */
package com.velrator.tools.freertos.download.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleUtils {

	public static final String PLUGIN_ID = "com.velrator.tools.freertosdownload.ui"; //$NON-NLS-1$
	private static Bundle fBundle;

	private BundleUtils() {
		// NOP
	}

	/**
	 * Synchronized so the lazy lookup runs under one lock; a null result is not cached, so the
	 * lookup is retried on the next call.
	 */
	public static synchronized Bundle getBundle() {
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}

	private static ILog getLog() {
		Bundle bdl = getBundle();
		if (bdl != null)
			return Platform.getLog(bdl);
		return null;
	}

	public static void logException(Exception e) {
		ILog log = getLog();
		if (log != null)
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}

/*
 * Looks up this plug-in's OSGi bundle once and reaches the platform log through it, recording
 * exceptions as error statuses; if the bundle cannot be found, logging is skipped.
 */
package com.velrator.tools.boarddownload.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleUtils {

	public static final String PLUGIN_ID = "com.velrator.tools.boarddownload.ui";

	private static Bundle fBundle;

	private BundleUtils() {
	}

	static public synchronized Bundle getBundle() {
		// A null lookup result is not cached, so the lookup is retried on the next call.
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}

	private static ILog getLog() {
		Bundle bdl = getBundle();
		if (bdl != null) {
			return Platform.getLog(bdl);
		}
		return null;
	}

	static public void logException(Exception e) {
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}

package com.velrator.tools.github.common;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Utility functions for the bundle.
 */
public class BundleUtils {

	public final static String PLUGIN_ID = "com.velrator.tools.github.common"; //$NON-NLS-1$

	/** Bundle instance */
	private static Bundle fBundle;

	private BundleUtils() {}

	/**
	 * Returns bundle instance
	 * @return Bundle instance
	 */
	synchronized public static Bundle getBundle() {
		// Cached only after a lookup finds the bundle. While it is absent, the lookup repeats on
		// every call.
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

	/**
	 * <p>Adds exception to log file.</p>
	 * @param e Exception object
	 */
	public static void logException(Exception e) {
		// When the bundle cannot be found there is no log, and the exception is dropped without a
		// record.
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}

}

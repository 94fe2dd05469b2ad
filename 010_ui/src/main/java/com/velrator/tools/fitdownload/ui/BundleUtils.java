package com.velrator.tools.fitdownload.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Bundle utilities class.
 *
 */
public class BundleUtils {
	/**
	 * Also used as the Status plug-in id for every logged error.
	 */
	public static final String PLUGIN_ID = "com.velrator.tools.fitdownload.ui"; //$NON-NLS-1$
	private static Bundle fBundle;
	
	/**
	 * Create a new utilities class not allowed 
	 */
	private BundleUtils() {
	}
	
	/**
	 * Returns the plug-in's bundle.
	 * 
	 * @return the bundle
	 */
	public synchronized static Bundle getBundle() {
		// A null lookup is not cached, so the lookup is retried on each call until the bundle
		// resolves.
		if (fBundle == null)
			fBundle = Platform.getBundle(PLUGIN_ID);
		return fBundle;
	}
	
	/**
	 * Returns the plug-in's ILog object.
	 * 
	 * @return the plug-in's log
	 */
	private static ILog getLog() {
		Bundle bdl = getBundle();
		if (bdl != null)
			return Platform.getLog(bdl);
		// Without a bundle there is no log, so logException drops the exception silently.
		return null;
	}
	
	/**
	 * Log the specified exception.
	 * 
	 * @param e the exception to log
	 */
	public static void logException(Exception e) {
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}

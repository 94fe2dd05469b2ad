/*
 * Finds this plug-in's OSGi bundle once, caches it, and uses it to reach the platform log, where
 * each exception is written as an error status tagged with the plug-in id.
 */
package com.velrator.tools.moduledownload.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Plugin util class.
 */
public class BundleUtils {
	/** plugin id */
	public static final String PLUGIN_ID =  "com.velrator.tools.moduledownload.core"; //$NON-NLS-1$

	private static Bundle fBundle;
	
	private BundleUtils() {
	}
	
	/**
	 * @return plugin instance
	 */
	public static synchronized Bundle getBundle() {
		// A null lookup is not cached, so a later call tries Platform.getBundle again.
		if(fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}
	
	private static ILog getLog() {
		Bundle bdl = getBundle();
		if(bdl != null) {
			return Platform.getLog(bdl);
		}
		
		return null;
	}
	
	/**
	 * @param e {@link Exception}
	 */
	public static void logException(Exception e) {
		ILog log = getLog();
		// With no bundle there is no log, so the exception is dropped without any output.
		if(log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}

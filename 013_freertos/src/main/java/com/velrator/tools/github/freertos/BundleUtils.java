/*
 * Looks up this plug-in's OSGi bundle once and logs exceptions as error statuses to that bundle's
 * Eclipse log, doing nothing when the bundle is absent.
 */
package com.velrator.tools.github.freertos;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleUtils {

	public static final String PLUGIN_ID		=	"com.velrator.tools.github.freertos";  //$NON-NLS-1$
	
	private static Bundle fBundle;

	private BundleUtils() { 
	}

	/**
	 * Synchronized so the cached bundle is set once; a null lookup result is not cached, so later
	 * calls retry it.
	 */
	public synchronized static Bundle getBundle() {
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}
	
	public static ILog getLog() {
		Bundle bdl = getBundle();
		if(bdl != null){
			return Platform.getLog(bdl);
		}
		return null;
	}
	
	public static void logException(Exception e) {
		ILog log = getLog();
		if(log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(),e));	
		}
	}	
}

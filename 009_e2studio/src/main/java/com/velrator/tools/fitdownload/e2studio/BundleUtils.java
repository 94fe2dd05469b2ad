/*
 * Gives static access to this plug-in's OSGi bundle, its platform log and the IDownloadService
 * looked up from the bundle's service registry. Each is resolved on first use and kept in a static
 * field. logException writes an exception to the log as an ERROR status, and does nothing if the
 * bundle cannot be found.
 */
package com.velrator.tools.fitdownload.e2studio;

import com.velrator.tools.smartbrowser.download.api.IDownloadService;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class BundleUtils {
    public static final String PLUGIN_ID = "com.velrator.tools.fitdownload.e2studio";

    private static Bundle fBundle;
    private static IDownloadService fDownloadService;

    private BundleUtils(){

    }

    public static synchronized Bundle getBundle() {
	    if (fBundle == null)
		fBundle = Platform.getBundle(PLUGIN_ID);
		return fBundle;
	}

    private static ILog getLog() {
    	Bundle bdl = getBundle();
	    if (bdl != null)
		return Platform.getLog(bdl);
	     return null;
    }

    /**
     * @return the fDownloadService
     */
    public static IDownloadService getDownloadService() {
        if (fDownloadService == null) {
            // If no IDownloadService is registered, the field stays null, so the lookup is tried
            // again on the next call and null is returned.
            ServiceReference<?> reference = getBundle().getBundleContext().getServiceReference(IDownloadService.class);
            if (reference != null) {
                fDownloadService = (IDownloadService) getBundle().getBundleContext().getService(reference);
            }
        }
        return fDownloadService;
    }


    public static void logException(Exception e) {
    	ILog log = getLog();
    	if (log!=null) log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
    }

}

/*
 * Gives static access to this plug-in's OSGi bundle, its platform log and a download service
 * obtained from the bundle's context. The bundle and the service are looked up lazily and then
 * cached in static fields, so later calls reuse the first result. Exceptions are logged through
 * the bundle's log, and logging is skipped when the bundle cannot be found.
 */
package com.velrator.tools.rtosdownload.e2studio;

import com.velrator.tools.smartbrowser.download.api.IDownloadService;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class BundleUtils {

    /**
     * PLUGIN ID/SYMBOLIC NAME
     */
    public static final String PLUGIN_ID = "com.velrator.tools.rtosdownload.e2studio";
    
    private static Bundle fBundle;
    
    // Download service instance
    private static IDownloadService fDownloadService;
    
    private BundleUtils() {}
    
    /**
     * @return {@link Bundle} instance for this plug-in
     */
    public synchronized static Bundle getBundle() {
        // The platform lookup runs only until it returns a bundle; a null result is looked up
        // again on the next call.
        if (fBundle == null) {
            fBundle = Platform.getBundle(PLUGIN_ID);
        }
        return fBundle;
    }
    
    /**
     * Gets the {@link ILog} for this plugin
     * @return ILog
     */
    private static ILog getLog() {
        Bundle bdl = getBundle();
        if (bdl != null) {
            return Platform.getLog(bdl);
        }
        // Null when the bundle is not installed, so callers must check for it, as logException
        // does.
        return null;
    }

    public synchronized static IDownloadService getDownloadService() {
        // A service, once obtained, is kept for every later call; while no reference exists, null
        // is returned and the lookup repeats next time.
        if (null == fDownloadService) {
            ServiceReference<?> ref = getBundle().getBundleContext().getServiceReference(IDownloadService.class);
            if (ref != null) {
                fDownloadService = (IDownloadService) getBundle().getBundleContext().getService(ref);
            }
        }

        return fDownloadService;
    }

    public static void logException(Exception e) {
        ILog log = getLog();
        if (log != null) {
            // Logged at error severity with the exception's message and the exception itself
            // attached.
            log.log(new Status(Status.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
    }
}

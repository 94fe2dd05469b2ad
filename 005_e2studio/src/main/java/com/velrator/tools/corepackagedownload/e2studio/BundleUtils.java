/*
 * Holds lazily resolved, process-wide handles for this plug-in: its OSGi bundle, the download
 * service registered in that bundle's context, and the bundle's log. getBundle and
 * getDownloadService are synchronized on the class and keep the first non-null result in static
 * fields, so a null lookup is retried on the next call. logException writes through the log only
 * when the bundle was found; otherwise the exception is dropped.
 */
package com.velrator.tools.corepackagedownload.e2studio;

import com.velrator.tools.smartbrowser.download.api.IDownloadService;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * Utilities for e2Studio Core Package Download bundle.
 *
 */
public class BundleUtils {
    /** plug-in id */
    public static final String PLUGIN_ID = "com.velrator.tools.corepackagedownload.e2studio";//$NON-NLS-1$

    private static Bundle fBundle = null;

    private static IDownloadService fDownloadService = null;

    private BundleUtils() {
    }

    /**
     * Returns this bundle.
     *
     * @return {@link Bundle}.
     */
    public synchronized static Bundle getBundle() {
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

    public synchronized static IDownloadService getDownloadService() {
        if (fDownloadService == null) {
            ServiceReference<?> reference = getBundle().getBundleContext().getServiceReference(IDownloadService.class);
            if (reference != null) {
                fDownloadService = (IDownloadService) getBundle().getBundleContext().getService(reference);
            }
        }
        return fDownloadService;
    }

    public static void logException(Exception e) {
        ILog log = getLog();
        if (log != null) {
            // The exception message becomes the status text, and the exception itself is attached
            // so its stack trace is logged.
            log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
    }
}

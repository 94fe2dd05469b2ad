package com.velrator.tools.fitdownload.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helper for the core plug-in's bundle and log; it has no instances.
 */
public class BundleUtils {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.velrator.tools.fitdownload.core"; //$NON-NLS-1$

    /** The cached bundle of the core plugin. */
    private static Bundle fBundle;

    /**
     * The constructor.
     */
    private BundleUtils() {
    }

    /**
     * Returns the bundle for the core plugin.
     * @return the bundle for the core plugin.
     */
    public static synchronized Bundle getBundle() {
        // Only a found bundle is cached, so a null lookup is retried on the next call.
        if (fBundle == null) {
            fBundle = Platform.getBundle(PLUGIN_ID);
        }
        return fBundle;
    }

    /**
     * Returns the log for this bundle.
     * @return the log for the core bundle, or <code>null</code> if the bundle is not available.
     */
    private static ILog getLog() {
        Bundle bdl = getBundle();
        if (bdl != null) {
            return Platform.getLog(bdl);
        }
        return null;
    }

    /**
     * Logs an exception.
     * @param e The exception to log.
     */
    public static void logException(Exception e) {
        // When the bundle is unavailable there is no log and the exception is dropped without a
        // trace.
        ILog log = getLog();
        if (log != null) {
            log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
    }
}

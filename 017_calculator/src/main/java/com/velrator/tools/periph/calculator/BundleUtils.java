/*
 * Gives the plug-in one identifier and a way to write statuses or exceptions to the bundle's own
 * Eclipse log. The exception overload wraps the exception in an ERROR status and then uses the
 * status overload.
 */
package com.velrator.tools.periph.calculator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/**
 * Various bundle utilities
 */
public class BundleUtils {
    public static final String PLUGIN_ID = "com.velrator.tools.periph.calculator"; //$NON-NLS-1$

    private BundleUtils() {}

    /**
     * Log message to bundle's log
     * @param s status to log
     */
    public static void log(IStatus s) {
        // The log is found from the bundle that loaded this class, so entries are attributed to
        // this plug-in.
        Platform.getLog(
            FrameworkUtil.getBundle(BundleUtils.class)).log(s);
    }

    /**
     * Log an exception to bundle's log
     * @param ex the exception to log
     */
    public static void log(Exception ex) {
        // The exception's message becomes the status text, and the exception is attached so its
        // stack trace is logged.
        log(new Status(IStatus.ERROR, PLUGIN_ID, ex.getMessage(), ex));
    }
}

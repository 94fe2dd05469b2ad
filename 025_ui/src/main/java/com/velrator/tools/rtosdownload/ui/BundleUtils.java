/*
 * Looks up this plug-in's OSGi bundle once and caches it. It then logs exceptions as error
 * statuses through that bundle's platform log, and skips logging silently when the bundle cannot
 * be found.
 */
package com.velrator.tools.rtosdownload.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleUtils {

    public static final String PLUGIN_ID = "com.velrator.tools.rtosdownload.ui"; //$NON-NLS-1$
    private static Bundle fBundle;

    private BundleUtils() {
    }

    /**
     * Synchronized so that concurrent first calls do a single lookup. A null result is not cached,
     * so the lookup repeats on later calls until the bundle appears.
     */
    public static synchronized Bundle getBundle() {
        if (fBundle == null) {
            fBundle = Platform.getBundle(PLUGIN_ID);
        }
        return fBundle;
    }

    private static ILog getLog() {
        final Bundle bundle = getBundle();
        if (bundle != null) {
            return Platform.getLog(bundle);
        } else {
            return null;
        }
    }

    public static void logException(Exception e) {
        ILog log = getLog();
        if (log != null) {
            // The exception's message becomes the status text, so the text may be null while the
            // exception itself is still attached.
            log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
    }

}

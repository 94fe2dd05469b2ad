/*
 * Looks up this plug-in's OSGi bundle through the Eclipse Platform on first use and caches it. It
 * then uses the bundle to reach the platform log, where exceptions are recorded as error statuses
 * that carry their message.
 */
package com.velrator.tools.corepackagedownload.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleUtils
{
    public static final String PLUGIN_ID="com.velrator.tools.corepackagedownload.ui"; //$NON-NLS-1$

    private static Bundle fBundle;

    private BundleUtils()
    {};

    public static synchronized Bundle getBundle()
    {
        // A failed lookup leaves the field null, so the lookup is retried on the next call.
        if (fBundle == null)
        {
            fBundle = Platform.getBundle(PLUGIN_ID);
        }

        return fBundle;
    }

    private static ILog getLog()
    {
        Bundle bdl = getBundle();

        if (bdl != null)
            return Platform.getLog(bdl);

        return null;
    }

    public static void logException(Exception e)
    {
        ILog log = getLog();

        if (log != null)
            log.log(new Status(Status.ERROR, PLUGIN_ID, e.getMessage(), e));
    }
}

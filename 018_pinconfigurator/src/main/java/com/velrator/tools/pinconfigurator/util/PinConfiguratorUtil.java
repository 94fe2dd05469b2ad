package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.PinConfigurator;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Utility class for PinConfigurator.
 */
public class PinConfiguratorUtil
{
    /**
     * Plug-in id attached to every status this class logs.
     */
    public static final String PLUGIN_ID = "com.velrator.tools.pinconfigurator"; //$NON-NLS-1$


    /**
     * Constructor.
     */
    private PinConfiguratorUtil()
    {
    }

    /**
     * Gets BundleContext. Returns null if no plugin <code>PinConfigurator</code>.
     * 
     * @return BundleContext. Returns null if no plugin <code>PinConfigurator</code>.
     */
    public static BundleContext getBundleContext()
    {
        // Null when PinConfigurator was not loaded from an OSGi bundle, as in a standalone run.
        Bundle b = FrameworkUtil.getBundle(PinConfigurator.class);
        if (b == null)
        {
            return null;
        }
        // OSGi gives no context unless the bundle is starting, active or stopping, so this can
        // still be null.
        return b.getBundleContext();
    }

    /**
     * Gets URL of resource file.
     * 
     * @param path resource file path.
     * @return URL of resource file.
     */
    public static URL getResourceFile(String path)
    {
        BundleContext context = getBundleContext();
        if (context == null)
        {
            // standalone
            return PinConfiguratorUtil.class.getResource(path);
        }
        else
        {
            return context.getBundle().getResource(path);
        }
    }

    /**
     * Gets URL of resource file.
     * 
     * @param clazz
     * @param path resource file path.
     * @return URL of resource file.
     */
    public static URL getResourceFile(Class<?> clazz, String path)
    {
        return clazz.getResource(path);
    }

    /**
     * Gets URL of resource file.
     * 
     * @param loader ClassLoader.
     * @param path resource file path.
     * @return URL of resource file.
     */
    public static URL getResourceFile(ClassLoader loader, String path)
    {
        return loader.getResource(path);
    }

    /**
     * Gets <code>File</code> from URL.
     * 
     * @param url URL of resource file.
     * @return <code>File</code> from URL.
     */
    public static File toFile(URL url)
    {
        File file = null;
        try
        {
            // May extract the resource to a local cache. Returns null when that fails.
            file = new File(FileLocator.toFileURL(url).getPath());
        }
        catch (IOException e)
        {
            logException(e);
        }

        return file;
    }

    /**
     * Logs the exception.
     * 
     * @param exception the exception to log.
     */
    public static void logException(Throwable exception)
    {
        log(IStatus.ERROR, null, exception);
    }

    /**
     * Logs the exception.
     * 
     * @param msg the message
     * @param exception the exception to log.
     */
    public static void logException(String msg, Throwable exception)
    {
        log(IStatus.ERROR, msg, exception);
    }

    /**
     * Logs the message.
     * 
     * @param msg the message.
     */
    public static void log(String msg)
    {
        log(IStatus.INFO, msg, null);
    }

    /**
     * Logs the message.
     * 
     * @param severity the severity of the status.
     * @param msg the message to log.
     */
    public static void log(int severity, String msg)
    {
        log(severity, msg, null);
    }

    /**
     * Logs the message with the exception stack trace.
     * 
     * @param severity the severity of the status.
     * @param msg the message to log.
     * @param exception the exception to log.
     */
    public static void log(int severity, String msg, Throwable exception)
    {
        // Outside a running bundle, messages are dropped without any output.
        ILog logger = getLogger();
        if (logger != null)
        {
            logger.log(new Status(severity, PLUGIN_ID, msg, exception));
        }
    }

    private static ILog getLogger()
    {
        BundleContext context = getBundleContext();
        if (context == null)
        {
            return null;
        }
        return Platform.getLog(context.getBundle());
    }

    /**
     * Checks that plug-in is running.
     * 
     * @param pluginID the plug-in id to check.
     * @return <code>true</code> if plug-in is running.
     */
    public static boolean isPluginRunning(String pluginID)
    {
        // Outside OSGi, every plug-in counts as not running.
        BundleContext context = getBundleContext();
        if (context == null)
        {
            return false;
        }

        // search the plug-in
        for (Bundle bundle : context.getBundles())
        {
            // The first bundle with a matching name decides. A bundle that is only resolved or
            // still starting counts as not running.
            if (pluginID.equals(bundle.getSymbolicName()))
            {
                // found
                return (bundle.getState() == Bundle.ACTIVE);
            }
        }

        // notfound
        return false;
    }
}

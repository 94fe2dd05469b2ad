package com.velrator.tools.pinconfigurator.ui.util;

import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;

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
 * The utility class.
 */
public class PinConfiguratorUIUtil {

  private PinConfiguratorUIUtil() {}
  
  public static final String PLUGIN_ID = "com.velrator.tools.pinconfigurator.ui";
  
  /**
   * Returns null when PinConfiguratorUI was not loaded from a bundle, or when the bundle is not
   * starting, active or stopping.
   */
  public static BundleContext getBundleContext() {
    Bundle bundle = FrameworkUtil.getBundle(PinConfiguratorUI.class);
    if (bundle == null) {
      return null;
    }
    return bundle.getBundleContext();
  }
  
  /**
   * get the file in the current class package
   * @param path the path related to the current class package
   * @return URL
   */
  public static URL getResourceFile(String path) {
    // Outside a bundle the lookup is relative to this class's package. Inside one, the path is
    // resolved against the bundle root.
    BundleContext context = getBundleContext();
    if (context == null) {
      return PinConfiguratorUIUtil.class.getResource(path);
    }
    return context.getBundle().getResource(path);
  }
  
  public static URL getResourceFile(Class<?> clazz, String path) {
    return clazz.getResource(path);
  }
  
  public static URL getResourceFile(ClassLoader loader, String path) {
    return loader.getResource(path);
  }
  
  /**
   * Convert URL to File.
   * @param urlValue the URL
   * @return File
   */
  public static File toFile(URL urlValue) {
    File file = null;
    try {
      // The URL is converted to a local file URL, which may extract bundle content. On IOException
      // the error is logged and null is returned.
      file = new File(FileLocator.toFileURL(urlValue).getPath());
    } catch (IOException e) {
      logException(e);
    }
    return file;
  }
  
  /**
   * Log the exception to log.
   * @param exception the exception
   */
  public static void logException(Throwable exception) {
    log(IStatus.ERROR, null /* message */, exception);
  }
  
  /**
   * Log the exception with specified message
   * @param message the information scenario message
   * @param exception the exception
   */
  public static void logException(String message, Throwable exception) {
    log(IStatus.ERROR, message, exception);
  }
  
  /**
   * Log the message.
   * @param message the message
   */
  public static void log(String message) {
    log(IStatus.INFO, message, null);
  }
  
  /**
   * Log the message and status.
   * @param severity {@link IStatus#INFO},{@link IStatus#WARNING},{@link IStatus#ERROR},{@link IStatus#CANCEL} can be used.
   * @param message
   */
  public static void log(int severity, String message) {
    log(severity, message, null);
  }
  
  /**
   * When no bundle context is available, the status is dropped without notice.
   */
  public static void log(int severity, String message, Throwable exception) {
    ILog logger = getLogger();
    if (logger != null) {
      logger.log(new Status(severity, PLUGIN_ID, message, exception));
    }
  }
  
  private static ILog getLogger() {
    BundleContext context = getBundleContext();
    if (context == null) {
      return null;
    }
    
    return Platform.getLog(context.getBundle());
  }
  
  public static boolean isPluginRunning(String pluginId) {
    BundleContext context = getBundleContext();
    if (context == null) {
      return false;
    }
    
    // Only the first bundle with a matching symbolic name is checked. It counts as running only in
    // state ACTIVE, so STARTING gives false.
    for (Bundle bundle : context.getBundles()) {
      if (pluginId.equals(bundle.getSymbolicName())) {
        return bundle.getState() == Bundle.ACTIVE;
      }
    }
    
    return false;
  }
}

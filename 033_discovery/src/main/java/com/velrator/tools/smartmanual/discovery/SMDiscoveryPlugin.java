/*
 * Plugin activator that publishes itself as a static instance between start and stop. The static
 * log helpers reach the plugin log through that instance, so they work only while the plugin is
 * started. It also registers the two close icons in the image registry under their bundle paths.
 * Finally, it reads the discovery preferences that decide whether to search automatically and
 * whether to install without asking.
 */
package com.velrator.tools.smartmanual.discovery;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SMDiscoveryPlugin extends AbstractUIPlugin
{

  /**
   * Each image key is also a bundle-relative path, which createImageDescriptor resolves inside
   * this plugin's bundle.
   */
  public static final String IMG_CLOSE = "icons/tool/close.gif";
  public static final String IMG_CLOSE_HOT = "icons/tool/close_hot.gif";
  /**
   * Used as the plugin id in each logged status, and by the discovery manager as the prefix of its
   * debug option keys and catalog system property.
   */
  public static final String PLUGIN_ID = "com.velrator.tools.smartmanual.discovery";
  // The shared instance
  private static SMDiscoveryPlugin plugin;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start (BundleContext context) throws Exception
  {
    super.start(context);
    plugin = this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop (BundleContext context) throws Exception
  {
    // The instance is cleared before super.stop, so getDefault returns null from the moment
    // stopping begins.
    plugin = null;
    super.stop(context);
  }

  public static SMDiscoveryPlugin getDefault()
  {
    return plugin;
  }

  public static void logException (String message, Exception ex)
  {
    getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, ex));
  }

  public static void logError (String message)
  {
    getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
  }

  public static void logStatus (IStatus downloadStatus)
  {
    getDefault().getLog().log(downloadStatus);
  }

  /**
   * AbstractUIPlugin calls this once, when the image registry is first requested.
   */
  protected void initializeImageRegistry (ImageRegistry reg)
  {
    createImageDescriptor(IMG_CLOSE, reg);
    createImageDescriptor(IMG_CLOSE_HOT, reg);
  }

  private void createImageDescriptor (String id, ImageRegistry reg)
  {
    URL url = FileLocator.find(getBundle(), new Path(id), null);
    ImageDescriptor desc = ImageDescriptor.createFromURL(url);
    reg.put(id, desc);
  }

  public boolean isAutoDiscoveryEnabled ()
  {
    // An unset preference reads as false, the preference store's default for booleans.
    return getPreferenceStore().getBoolean("discovery.search");
  }

  public boolean isAutoInstallEnabled ()
  {
    // Any value other than exactly "AUTO_INSTALL", including an unset one, means installation is
    // not automatic.
    return "AUTO_INSTALL"
        .equals(getPreferenceStore().getString("discovery.install"));
  }

}

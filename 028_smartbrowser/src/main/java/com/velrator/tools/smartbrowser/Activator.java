package com.velrator.tools.smartbrowser;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.velrator.tools.smartbrowser"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    ////////////////////////////////////////////////////////////
    // Embedded icon
    //
    /** new icon */
    public static final String IMG_ICON_NEW = "NEW"; //$NON-NLS-1$
    /** update icon */
    public static final String IMG_ICON_UP = "UPDATE"; //$NON-NLS-1$
    /** unread icon */
    public static final String IMG_ICON_UNREAD = "UNREAD"; //$NON-NLS-1$
    /** close icon */
    public static final String IMG_ICON_CLOSE = "CLOSE"; //$NON-NLS-1$
    /** mouse over the close icon */
    public static final String IMG_ICON_CLOSE_HOT = "CLOSE_HOT"; //$NON-NLS-1$
    /** small size single chip */
    public static final String IMG_ICON_SINGLECHIP = "SINGLECHIP"; //$NON-NLS-1$
    /** small size multi chip */
    public static final String IMG_ICON_MULTICHIP = "MULTICHIP"; //$NON-NLS-1$

    private static final String PATH_ICONIMAGE_NEW = "icons/icon_new.png"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_UP = "icons/icon_update.png"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_UNREAD = "icons/icon_unread.png"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_CLOSE = "icons/close.gif"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_CLOSE_HOT = "icons/close_hot.gif"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_SINGLECHIP = "icons/single_chip.png"; //$NON-NLS-1$
    private static final String PATH_ICONIMAGE_MULTICHIP = "icons/multi_chip.png";  //$NON-NLS-1$

    ////////////////////////////////////////////////////////////
    // public methods

    @Override
    public void start(BundleContext context) throws Exception {
        // The parent class is started first, and only then is the shared instance published. Until
        // this line runs, getDefault() returns null, so logException and registerImage cannot be
        // used before start.
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The shared instance is cleared before the parent class stops. From here on, getDefault()
        // returns null, and logException would throw NullPointerException if called during or
        // after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        // This is null before start() and after stop().
        return plugin;
    }

////////////////////////////////////////////////////////////
// Images
//
    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // imageDescriptorFromPlugin returns null when no file exists at the given path, so callers
        // must check the result.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * register the embedded icon images
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Each key is mapped to its file path. Looking a key up in the image registry returns the
        // image registered here, or null if registration was skipped below.
        registerImage(reg, IMG_ICON_NEW, PATH_ICONIMAGE_NEW);
        registerImage(reg, IMG_ICON_UP, PATH_ICONIMAGE_UP);
        registerImage(reg, IMG_ICON_UNREAD, PATH_ICONIMAGE_UNREAD);
        registerImage(reg, IMG_ICON_CLOSE, PATH_ICONIMAGE_CLOSE);
        registerImage(reg, IMG_ICON_CLOSE_HOT, PATH_ICONIMAGE_CLOSE_HOT);
        registerImage(reg, IMG_ICON_SINGLECHIP, PATH_ICONIMAGE_SINGLECHIP);
        registerImage(reg, IMG_ICON_MULTICHIP, PATH_ICONIMAGE_MULTICHIP);
    }

    /**
     * The path is resolved through getDefault() rather than this, so the plug-in must already be
     * started.
     */
    private void registerImage(ImageRegistry reg, String key, String path) {
        URL url = null;
        try {
            // A relative path such as "icons/close.gif" is resolved against this URL. If getEntry
            // returns null, new URL(null, path) has no protocol and throws MalformedURLException.
            URL rootURL = getDefault().getBundle().getEntry(""); //$NON-NLS-1$
            url = new URL(rootURL, path);
        } catch (MalformedURLException e) {
            // On failure, url stays null and the key is left out of the registry rather than
            // aborting registration of the remaining icons.
            e.printStackTrace();
        }

        // Only keys with a resolvable URL are added, so a bad path leaves just that one key
        // unregistered.
        if (url != null) {
            ImageDescriptor desc = ImageDescriptor.createFromURL(url);
            reg.put(key, desc);
        }
    }

    /**
     * output Exception to error log file.
     * @param e Exception object
     */
    public static void logException(Exception e) {
        // Only the exception message is recorded, and the stack trace is not. The message may be
        // null.
        getDefault().getLog().log(new Status(Status.ERROR, PLUGIN_ID, e.getMessage()));
    }

    /**
     * outputs the specified message plus Exception to the error log file.
     * @param msg message
     * @param e Exception object
     */
    public static void logException(String msg, Exception e) {
        getDefault().getLog().log(new Status(Status.ERROR, PLUGIN_ID, msg, e));
    }

    /**
     * acquire object of the interface declared in each bundle.
     *
     * @param <T> interface type
     * @param serviceClass interface class
     * @return interface object
     */
    public static <T> T getService(Class<T> serviceClass) {

        // getBundleContext returns null unless this bundle is starting, active or stopping.
        Bundle bundle = FrameworkUtil.getBundle(Activator.class);
        BundleContext bc = bundle.getBundleContext();
        if (bc != null) {
            ServiceReference<T> sr = bc.getServiceReference(serviceClass);
            if(sr != null) {
                // This may still return null if the service was unregistered after the reference
                // was obtained.
                return bc.getService(sr);
            }
        }
        // Null is returned when the bundle has no context or no service is registered for
        // serviceClass.
        return null;
    }
}

/*
 * Lazily creates one shared holder that loads icon files from this class's bundle into a JFace
 * ImageRegistry bound to the default Display, and serves descriptors or images by path. The
 * constructor registers the known icons up front, so callers look them up with the same path
 * string that serves as the registry key.
 */
package com.velrator.tools.sc.common.sdm.ui.internal;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;

public class R365ImageRegistry
{
    /**
     * Bundle-relative location of the icon, also used as its key in the registry.
     */
    public static final String ICON_CLOSE = "icons/close.svg";

    private static R365ImageRegistry instance;

    private ImageRegistry imageRegistry;

    private R365ImageRegistry()
    {
        imageRegistry = new ImageRegistry(Display.getDefault());
        registerImage(ICON_CLOSE);
    }

    public static R365ImageRegistry getInstance()
    {
        // The first call builds the registry and registers the icons; later calls return that same
        // object.
        if (instance == null)
        {
            instance = new R365ImageRegistry();
        }
        return instance;
    }

    private void registerImage(String path)
    {
        // Resolves the path inside this class's bundle, so the icon must be packaged with it.
        URL url = FileLocator.find(FrameworkUtil.getBundle(R365ImageRegistry.class), new Path(path), null);
        ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
        if (descriptor != null)
        {
            imageRegistry.put(path, descriptor);
        }
    }

    /** Return the image descriptor registered for the specified path. */
    public ImageDescriptor getImageDescriptor(String path)
    {
        return imageRegistry.getDescriptor(path);
    }

    /** Return the image registered for the specified path. */
    public Image getImage(String path)
    {
        // The registry creates the Image on first request and keeps ownership of it, so callers
        // must not dispose it.
        return imageRegistry.get(path);
    }
}

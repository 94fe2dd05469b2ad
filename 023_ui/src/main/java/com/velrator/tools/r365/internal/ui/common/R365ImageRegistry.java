/*
 * Loads a fixed set of icons from this plug-in's bundle into one shared JFace image registry,
 * created on first use and keyed by each icon's relative path. The private constructor registers a
 * descriptor for each path constant. Callers pass the same constant to getImage or
 * getImageDescriptor to get the image or its descriptor.
 */
package com.velrator.tools.r365.internal.ui.common;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.FrameworkUtil;

public class R365ImageRegistry {

    public static final String ICON_ACTIVE_LIGHT_THEME = "icons/accept_10x7.png";
    public static final String ICON_CLOSE = "icons/close.svg";
    public static final String ICON_CONNECTED = "icons/workspace_connected_24x19.png";
    public static final String ICON_NOT_CONNECTED = "icons/workspace_not_connected_24x19.png";
    public static final String ICON_R365SOFTWARE = "icons/software.svg";
    public static final String ICON_R365SOLUTION = "icons/solution.svg";
    public static final String ICON_R365_64 = "icons/r_icon_64x64.svg";
    public static final String ICON_R365_32 = "icons/r_icon_32x32.svg";
    public static final String ICON_REFRESH = "icons/refresh.svg";
    public static final String ICON_VELRATOR = "icons/r_icon.svg";
    public static final String ICON_VELRATOR_LOGO_LIGHT_THEME = "icons/velrator_logo_light_112x25.png";
    public static final String ICON_SIGNOUT_LIGHTTHEME = "icons/arrow_right_from_square_bracket_16x16.png";
    public static final String ICON_WORKSPACE = "icons/workspace.svg";
    public static final String ICON_OVERLAY = "icons/r_icon_overlay.svg";
    public static final String ICON_OVERLAY_NOT_CONNECTED = "icons/workspace_not_connected_8x8.svg";
    public static final String ICON_R365_SYSTEM_DESIGN = "icons/system_design_16x16.svg";

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static R365ImageRegistry instance;
    private ImageRegistry imageRegistry;

    private R365ImageRegistry() {

        // The registry is tied to the default display, so each image is built on first request and
        // disposed together with that display.
        imageRegistry = new ImageRegistry(Display.getDefault());
        registerImage(ICON_ACTIVE_LIGHT_THEME);
        registerImage(ICON_CLOSE);
        registerImage(ICON_CONNECTED);
        registerImage(ICON_NOT_CONNECTED);
        registerImage(ICON_R365SOFTWARE);
        registerImage(ICON_R365SOLUTION);
        registerImage(ICON_R365_64);
        registerImage(ICON_R365_32);
        registerImage(ICON_REFRESH);
        registerImage(ICON_VELRATOR);
        registerImage(ICON_VELRATOR_LOGO_LIGHT_THEME);
        registerImage(ICON_SIGNOUT_LIGHTTHEME);
        registerImage(ICON_WORKSPACE);
        registerImage(ICON_OVERLAY);
        registerImage(ICON_OVERLAY_NOT_CONNECTED);
        registerImage(ICON_R365_SYSTEM_DESIGN);
    }

    public static R365ImageRegistry getInstance() {
        // The first caller triggers registration of every icon; later calls return the same
        // object.
        if (instance == null) {
            instance = new R365ImageRegistry();
        }

        return instance;
    }

    private void registerImage(String path) {
        // FileLocator.find resolves the relative path, for example icons/close.svg, against the
        // plug-in bundle root, and the path string itself becomes the registry key.
        ImageDescriptor descriptor = ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(R365ImageRegistry.class), new Path(path), null));
        if (descriptor != null) {
            imageRegistry.put(path, descriptor);
        }
    }

    public ImageDescriptor getImageDescriptor(String path) {
        return imageRegistry.getDescriptor(path);
    }

    /**
     * Returns the shared image, which the registry owns, so callers must not dispose it.
     */
    public Image getImage(String path) {
        return imageRegistry.get(path);
    }
}

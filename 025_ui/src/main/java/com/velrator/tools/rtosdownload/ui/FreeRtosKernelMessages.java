/*
 * Holds the localized title and message for the FreeRTOS kernel download dialog. When the class
 * loads, NLS fills each public static String field from the matching key in the named properties
 * bundle.
 */
package com.velrator.tools.rtosdownload.ui;

import org.eclipse.osgi.util.NLS;

public class FreeRtosKernelMessages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.rtosdownload.ui.FreeRtosKernelMessages"; //$NON-NLS-1$

    public static String rtosDownloadDialogTitle;

    public static String rtosDownloadDialogMessage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, FreeRtosKernelMessages.class);
    }

    private FreeRtosKernelMessages() {
    }

}

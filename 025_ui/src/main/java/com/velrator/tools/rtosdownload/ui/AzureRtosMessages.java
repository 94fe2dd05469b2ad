/*
 * Holds the localized title and message for the Azure RTOS download dialog. When the class loads,
 * NLS fills each public static String field from the matching key in the named properties bundle.
 */
package com.velrator.tools.rtosdownload.ui;

import org.eclipse.osgi.util.NLS;

public class AzureRtosMessages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.rtosdownload.ui.AzureRtosMessages"; //$NON-NLS-1$

    public static String AzureRtosDownloadDialog_Title;

    public static String AzureRtosDownloadDialog_Message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AzureRtosMessages.class);
    }

    private AzureRtosMessages() {
    }

}

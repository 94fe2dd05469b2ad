/*
 * Holds the shared localized strings for the RTOS dialogs: title, message, filter checkbox label,
 * background job name and background question. When the class loads, NLS fills each public static
 * String field from the matching key in the named properties bundle.
 */
package com.velrator.tools.rtosdownload.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.rtosdownload.ui.dialogs.messages"; //$NON-NLS-1$

    public static String RtosDownloadDialog_Title;
    
    public static String RtosDownloadDialog_Message;
    
    public static String RtosDownloadDialog_ShowLatestVersion;

    public static String msgDownloadingRtosBackground;
    
    public static String msgDownloadRtosPackageBackground;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}

/*
 * Holds localized dialog strings that NLS fills at class load, matching each public static field
 * to the key of the same name in this package's messages bundle.
 */
package com.velrator.tools.freertosdownload.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * The bundle name is derived from the package name, so moving the class moves the expected
     * bundle location.
     */
    private static final String BUNDLE_NAME = com.velrator.tools.freertosdownload.ui.dialogs.Messages.class.getPackage()
            .getName() + ".messages"; //$NON-NLS-1$

    public static String FreeRtosDownloadDialog_Title;

    public static String FreeRtosDownloadDialog_Message;
    public static String FreeRtosDownloadDialog_NoPackageMessage;

    public static String FreeRtosDownloadDialog_ImportOnly;

    public static String FreeRtosDownloadDialog_PathTooLong;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}

/*
 * Holds the localized strings used by the download classes, loaded from the messages resource
 * bundle.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import com.velrator.tools.fitdownload.e2studio.BundleUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.fitdownload.e2studio.download.messages"; //$NON-NLS-1$ //$NON-NLS-2$

    public static String RXC_PG_DownloadFitDialog_FilterString_FIT;
    public static String RXC_PG_DownloadFitDialog_FilterString_RDP;
    public static String RXC_PG_DownloadFitDialog_Caption;
    public static String RXCGlobalOptionsPage_FIT_UNSUPPORT;
    public static String RXC_PG_DownloadBinFilesWithProgress_Label;
    public static String RXC_PG_DownloadBinFilesWithProgress_Task;
    public static String RXC_PG_DownloadBinFilesWithProgress_Extracting;
    public static String E2StudioInvalidCredentialInfo;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * A second handle on the same bundle, used by getString for lookups by key; by the time it
     * loads, NLS has already filled the static fields above.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A missing key is logged and returned wrapped in exclamation marks, so key Foo gives !Foo!.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            BundleUtils.logException(e);
            return '!' + key + '!';
        }
    }
}

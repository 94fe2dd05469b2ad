/*
 * Loads this package's localized strings. NLS fills the public static fields from the messages
 * bundle by matching field names, while getString looks up keys in the same bundle at run time.
 */
package com.velrator.tools.rtosdownload.e2studio.download;

import com.velrator.tools.rtosdownload.e2studio.BundleUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.rtosdownload.e2studio.download.messages"; //$NON-NLS-1$

    public static String DownloadProvider_Label;

    public static String DownloadProvider_Task;

    public static String DownloadProvider_Extracting;
    
    public static String E2StudioInvalidCredentialInfo;

    private static final ResourceBundle RESOURCE_BUNDLE;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        // Kept for getString, which serves keys by name, including keys that have no matching
        // field.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private Messages() {
    }

    /**
     * Gets the string for the given key.
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            BundleUtils.logException(e);
            // A missing key is logged and returned wrapped as "!key!", so the missing text is
            // visible where it is shown.
            return '!' + key + '!';
        }
    }
}

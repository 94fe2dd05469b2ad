/*
 * Supplies localized strings from the messages resource bundle in two ways: NLS fills the public
 * static fields by name when the class loads, and getString looks up any key at run time.
 */
package com.velrator.tools.corepackagedownload.e2studio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.velrator.tools.corepackagedownload.e2studio.messages"; //$NON-NLS-1$
    public static String DownloadProvider_Label;
    public static String DownloadProvider_Task;
    public static String DownloadProvider_Extracting;
    public static String E2StudioInvalidCredentialInfo;
    private static final ResourceBundle RESOURCE_BUNDLE;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            BundleUtils.logException(e);
            // A missing key is logged and returned wrapped in exclamation marks, e.g. key Foo
            // yields !Foo!, so the gap shows in the text instead of failing.
            return '!' + key + '!';
        }
    }

}

/*
 * Holds localized strings that NLS loads from the messages properties file in this package. Each
 * public static field receives the value stored under the key of the same name.
 */
package com.velrator.tools.sc.common.sdm.ui.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = Messages.class.getPackageName() + ".messages"; //$NON-NLS-1$

    public static String promptSaveTitle;
    public static String promptSaveMessage;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}

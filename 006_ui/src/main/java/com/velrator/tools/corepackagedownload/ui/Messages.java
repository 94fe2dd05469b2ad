/*
 * Binds the public static string fields to same-named keys of the messages bundle when the class
 * loads, supplying the dialog's localized title and message.
 */
package com.velrator.tools.corepackagedownload.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.velrator.tools.corepackagedownload.ui.messages"; //$NON-NLS-1$
    public static String CorePackageDownloadDialog_Title;
    public static String CorePackageDownloadDialog_Message;
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}

/*
 * Holds the user-facing strings of the R365 push and pull handlers; the static block has NLS fill
 * each public static String field from the bundle entry with the same key.
 */
package com.velrator.tools.sc.common.sdm.ui.handler;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for UI tools.
 */
public class Messages extends NLS {
    /**
     * Resolves to a messages bundle in this same package.
     */
    private static final String BUNDLE_NAME = Messages.class.getPackageName() + ".messages"; //$NON-NLS-1$
    public static String notifcationR365Title;
    public static String notifcationR365PushSuccess;
    public static String notifcationR365PushFailure;
    public static String notifcationR365PullSuccess;
    public static String notifcationR365PullFailure;
    public static String r365ErrorNoParentSolutions;
    public static String notifcationR365FetchLibraryFailure;
    public static String r365ErrorR365ProjectNotFound;
    public static String r365ErrorFormat;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}

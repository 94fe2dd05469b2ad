/*
 * Holds localized message templates, which NLS fills from the messages bundle when the class
 * loads; the conflicts view formats them with String.format.
 */
package com.velrator.tools.conflictsview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.velrator.tools.conflictsview.messages";

    private Messages() {
    }

    /**
     * Format arguments: module A, module B, then the conflicting resource.
     */
    public static String ConflictsListener_ConflictsMessage_Peripheral;
    public static String ConflictsListener_ConflictsMessage_Pin;
    public static String ConflictsListener_ConflictsMessage_Pin_SameModule;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}

/*
 * Localized UI strings: the static block has NLS fill each public static String field from the
 * bundle entry whose key matches its name.
 */
package com.velrator.tools.smartmanual.integration.internal.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.velrator.tools.smartmanual.integration.internal.ui.messages";

    public static String SmartManualHoverPreferencePage_EnableCEditorHover;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {

    }
}

/*
 * Holds the hover's localized action and button strings. When the class loads, the static block
 * fills each public field from the bundle named by BUNDLE_NAME, matching keys to field names.
 * Renaming a field therefore needs a matching key in the bundle, or the field gets no text from
 * it.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import org.eclipse.osgi.util.NLS;

public class SmartManualHoverMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.velrator.tools.smartmanual.integration.editor.hovers.smartManualHoverMessages"; //$NON-NLS-1$

    public static String SmartManualIoRegisterCEditorHover_OpenManualAction_Text;
    public static String SmartManualIoRegisterCEditorHover_OpenManualAction_Tooltip;
    public static String SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text;
    public static String SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Tooltip;
    public static String SmartManualRL78RegisterHelpControl_ResetPosition;
    public static String SmartManualIoRegisterCEditorHover_GoForward_Text;
    public static String SmartManualIoRegisterCEditorHover_GoBack_Text;


    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SmartManualHoverMessages.class);
    }

    private SmartManualHoverMessages()
    {}
}

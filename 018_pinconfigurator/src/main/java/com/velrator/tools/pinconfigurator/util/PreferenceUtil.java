package com.velrator.tools.pinconfigurator.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Utils for accessing stored user preferences.
 */
public final class PreferenceUtil {

    private static final String UI_PLUGIN_ID  = "com.velrator.tools.pinconfigurator.ui";
    /**
     * Values are integer levels kept as strings, so they match the preference store format and are
     * parsed back when read.
     */
    private static final Map<String, String> DEFAULT_SEVERITY = new HashMap<String, String>();

    static{
        DEFAULT_SEVERITY.put(EnumErrorType.INCORRECT_SETTING.getId(),
                String.valueOf(SeverityLevel.ERROR.getValue()));

        DEFAULT_SEVERITY.put(EnumErrorType.PIN_CONFLICT.getId(),
             String.valueOf(SeverityLevel.ERROR.getValue()));

        DEFAULT_SEVERITY.put(EnumErrorType.PIN_MUST_SET.getId(),
             String.valueOf(SeverityLevel.ERROR.getValue()));
        DEFAULT_SEVERITY.put(EnumErrorType.UNCONNECTED_SETTING.getId(),
             String.valueOf(SeverityLevel.ERROR.getValue()));
        DEFAULT_SEVERITY.put(EnumErrorType.NO_DRIVERS.getId(),
             String.valueOf(SeverityLevel.IGNORE.getValue()));
        DEFAULT_SEVERITY.put(EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS.getId(),
             String.valueOf(SeverityLevel.WARNING.getValue()));
        DEFAULT_SEVERITY.put(EnumErrorType.SECURE_PIN_IS_MODIFIED.getId(),
             String.valueOf(SeverityLevel.WARNING.getValue()));
        DEFAULT_SEVERITY.put(EnumErrorType.FUN_CONFLICT.getId(),
                String.valueOf(SeverityLevel.ERROR.getValue()));
    }

    private PreferenceUtil() {
    }

    /**
     * Returns the stored severity level for the specified error id
     * based on user preferences.
     * @param errorId Constant identifying the type of error. Reference EnumErrorType
     * @return User set severity level for the specified {@code errorId}
     *     based on preferences. Uses {@code SeverityLevel.INFO} if no user set
     *     value can be found. If the UI plugin is not available, the default
     *     severity is returned.
     *     {@code -1} will be returned if the platform is not running or no
     *     severity can be found.
     */
    public static int getSeverity(String errorId) {
        // Checked first, because the bundle and preference lookups below need a running platform.
        if (!Platform.isRunning()) {
            return -1;
        }
        // Without the UI bundle, the built-in defaults are used instead of stored preferences.
        if (Platform.getBundle(UI_PLUGIN_ID) == null) {
            return getDefaultSeverity(errorId);
        }
        // A missing key yields the INFO value, not -1, because it is passed as the default. Null
        // lets the service use its default scope lookup order.
        String preferenceValue = Platform.getPreferencesService()
                .getString(UI_PLUGIN_ID, errorId, String.valueOf(SeverityLevel.INFO.getValue()),
                        null);
        if (preferenceValue != null && !preferenceValue.isEmpty()) {
            // Throws NumberFormatException if the stored value is not an integer.
            return Integer.parseInt(preferenceValue);
        }
        return -1;
    }


    private static int getDefaultSeverity(String errorId) {
        // An id with no entry gives -1.
        String severity =  DEFAULT_SEVERITY.get(errorId);
        if(severity != null){
            return Integer.parseInt(severity);
        }
        return -1;

    }

    /**
     * Return the default severity map
     * @return Map of ErrorType:Severity Level
     */
    public static Map<String, String> getDefaultSeverityMap() {
        // The map itself is returned, so changes made by callers also change what
        // getDefaultSeverity reports.
        return DEFAULT_SEVERITY;
    }
}

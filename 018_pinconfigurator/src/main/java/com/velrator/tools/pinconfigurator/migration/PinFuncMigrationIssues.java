/*
 * Message templates for function settings that cannot be migrated; formatMessage appends a suffix
 * chosen by whether the module exists in the new device, then fills the placeholders from the
 * arguments.
 */
package com.velrator.tools.pinconfigurator.migration;

public enum PinFuncMigrationIssues {
    CONFIG_ISSUE("Configuration '%s' of module %s"), 
    PROPERTY_ISSUE("Property '%s' of module %s"), 
    SETTING_ISSUE("Setting '%s' of configuration '%s' of module %s");

    private static final String NO_MODULE_SUFFIX = " is set, but new device has no module %s.";
    private static final String NOT_EXIST_SUFFIX = " does not exist in new device, setting will be discarded.";

    private String msg;

    private PinFuncMigrationIssues(String msg) {
        this.msg = msg;
    }

    public String formatMessage(boolean moduleExist, Object... args) {
        // The existing-module suffix has no placeholder, so a final argument is ignored; the
        // missing-module suffix uses that argument as the module name.
        String unformatMsg = msg + (moduleExist ? NOT_EXIST_SUFFIX : NO_MODULE_SUFFIX);
        return String.format(unformatMsg, args);
    }
}

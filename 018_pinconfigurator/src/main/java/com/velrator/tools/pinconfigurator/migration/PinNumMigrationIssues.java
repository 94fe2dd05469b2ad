/*
 * Message template for a pin comment that cannot follow its pin ID; formatMessage picks a suffix
 * by whether the package pin exists in the new device and fills in the pin number.
 */
package com.velrator.tools.pinconfigurator.migration;

public enum PinNumMigrationIssues {
    PINNUM_ISSUE("Comment of package pin '%s' is set");

    private static final String USE_PINNUM_SUFFIX = ", but its pin ID does not exist in new device or have no unique mapping, will port to the same package pin";
    private static final String NO_SUCH_PIN_SUFFIX = ", but fail to migrate by pin ID and such package pin does not exist in new device, comment will be discarded";

    private String msg;

    private PinNumMigrationIssues(String msg) {
        this.msg = msg;
    }

    public String formatMessage(boolean pinNumExist, Object... args) {
        // Neither suffix adds a placeholder, so only the pin number fills '%s'; true says the
        // comment moves to the same package pin, false that it is discarded.
        String unformatMsg = msg + (pinNumExist ? USE_PINNUM_SUFFIX : NO_SUCH_PIN_SUFFIX);
        return String.format(unformatMsg, args);
    }
}

/*
 * Lists the problem marker kinds, each pairing a dotted id string with a localized display name
 * taken from Messages. DisplayInfo stores a constant's id as the type of a problem entry.
 */
package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

public enum MarkerType {
    /**
     * pin_dangling.
     */
    MARKER_PIN_DANGLING("com.velrator.tools.pinconfigurator.pinDangling", Messages.pinDangling),
    /**
     * pin_unassigned.
     */
    MARKER_PIN_UNASSIGN("com.velrator.tools.pinconfigurator.pinUnassigned", Messages.pinUnassigned),
    /**
     * pin_incorrectly_assign.
     */
    MARKER_PIN_INCORRECT("com.velrator.tools.pinconfigurator.pinIncorrectlyAssign", Messages.pinIncorrectlyAssign),
    /**
     * pin_with_no_driver
     */
    MARKER_PIN_NO_DRIVER("com.velrator.tools.pinconfigurator.pinWithNoDriver", Messages.pinWithNoDrive),
    /**
     * secure_pin_not_used_by_drivers
     */
    MARKER_SECURE_PIN_NOT_USED_BY_DRIVERS("com.velrator.tools.pinconfigurator.securePinNotUsedByDrivers", Messages.securePinNotUsedByDrivers);

    /**
     * id.
     */
    private String id;
    /**
     * show name.
     */
    private String showName;

    /**
     * The display name is read from Messages when the enum constants are initialized.
     */
    MarkerType(String id, String showName) {
        this.id = id;
        this.showName = showName;
    }

    /**
     * Get ID
     * @return String
     */
    public String getId() {
        // This id is the value DisplayInfo.getType returns for the matching error kind.
        return this.id;
    }

    /**
     * get showName
     * @return String
     */
    public String getShowName() {
        return this.showName;
    }
}

/*
 * Holds one problem entry for display: its text, module id, pin id, a marker type id chosen from
 * the error kind, and a severity kept within the interface's INFO to ERROR range. All values are
 * set in the constructor and only read back through the getters.
 */
package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

import com.velrator.tools.pinconfigurator.util.EnumErrorType;

public class DisplayInfo implements IDisplayInfo {

    /**
     * the description.
     */
    private String description;

    /**
     * the problem type.
     */
    private String type;

    /**
     * the severity.
     */
    private int severity;

    /**
     * the moduleId.
     */
    private String moduleId;

    /**
     * the pinId.
     */
    private String pinId;

    /**
     * constructor.
     * @param description String description
     * @param moduleId String moduleId
     * @param pinId String pinId
     * @param error EnumErrorType
     * @param severity int
     */
    public DisplayInfo(String description, String moduleId, String pinId, EnumErrorType error, int severity) {
        this.description = description;
        this.moduleId = moduleId;
        this.pinId = pinId;
        // PIN_CONFLICT and REF_PIN both map to the dangling marker, and PIN_MUST_SET and
        // INCORRECT_SETTING share the incorrect marker; a null error throws NullPointerException
        // here.
        switch (error) {
            case PIN_CONFLICT:
                this.type = MarkerType.MARKER_PIN_DANGLING.getId();
                break;
            case PIN_MUST_SET:
            case INCORRECT_SETTING:
                this.type = MarkerType.MARKER_PIN_INCORRECT.getId();
                break;
            case UNCONNECTED_SETTING:
                this.type = MarkerType.MARKER_PIN_UNASSIGN.getId();
                break;
            case NO_DRIVERS:
                this.type = MarkerType.MARKER_PIN_NO_DRIVER.getId();
                break;
            case SECURE_PIN_NOT_USED_BY_DRIVERS:
                this.type = MarkerType.MARKER_SECURE_PIN_NOT_USED_BY_DRIVERS.getId();
                break;
            case REF_PIN:
                this.type = MarkerType.MARKER_PIN_DANGLING.getId();
                break;
            default:
                // Error kinds without a case get no marker type id.
                this.type = "";
                break;
        }

        // Valid severities are 0 to 2; anything else, including IGNORE (-1) or 5, is stored as
        // ERROR (2).
        if (severity < INFO || severity > ERROR) {
            severity = ERROR;
        }
        this.severity = severity;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public int getSeverity() {
        return this.severity;
    }

    @Override
    public String getModuleId() {
        return this.moduleId;
    }

    @Override
    public String getPinId() {
        return this.pinId;
    }

}

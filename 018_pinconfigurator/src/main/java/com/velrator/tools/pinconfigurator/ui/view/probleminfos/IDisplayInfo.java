package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

/**
 * Severities rise from IGNORE (-1) to ERROR (2). DisplayInfo keeps only 0..2, so IGNORE never
 * survives there.
 */
public interface IDisplayInfo {

    /**
     * pin id attribute.
     */
    String PIN_ID = "pinId";

    /**
     * ignore.
     */
    int IGNORE = -1;
    /**
     * info.
     */
    int INFO = 0;
    /**
     * warning.
     */
    int WARNING = 1;
    /**
     * error.
     */
    int ERROR = 2;

    /**
     * Get modeuleID
     * @return String
     */
    String getModuleId();

    /**
     * Get pinId
     * @return String
     */
    String getPinId();

    /**
     * Get description
     * @return String
     */
    String getDescription();

    /**
     * Get type
     * @return String
     */
    String getType();

    /**
     * Get severity
     * @return int
     */
    int getSeverity();
}

/*
 * Maps each severity to the int stored for it, with IGNORE at -1 below the three reported levels.
 */
package com.velrator.tools.pinconfigurator.util;

/**
 * Severity of a pin problem as stored in the preferences; the values match IMarker.SEVERITY_*,
 * and IGNORE means the problem is not reported.
 */
public enum SeverityLevel {
    IGNORE(-1), INFO(0), WARNING(1), ERROR(2);

    private final int value;

    private SeverityLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

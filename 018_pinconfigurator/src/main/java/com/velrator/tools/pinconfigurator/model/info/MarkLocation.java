/*
 * Four package corners, as reported by the provider's mark location.
 */
package com.velrator.tools.pinconfigurator.model.info;

public enum MarkLocation {
    TOP_LEFT,
    BOTTOM_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT;
}

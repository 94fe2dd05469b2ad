/*
 * Names the zoom actions, each mapped to a fixed integer code that getValue returns boxed.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

public enum ZoomType
{

    ORIGINAL(2), FIT(1), ZOOMIN(0), ZOOMOUT(3);

    private int value;

    ZoomType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}

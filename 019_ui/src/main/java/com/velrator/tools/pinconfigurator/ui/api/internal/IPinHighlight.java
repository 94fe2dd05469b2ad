/*
 * Single call that highlights pins; AbstractPinFuncHighlight implements it.
 */
package com.velrator.tools.pinconfigurator.ui.api.internal;

public interface IPinHighlight {
    public void highlightPins();
}

/*
 * Single call that moves the UI to a functional pin given its identifier.
 */
package com.velrator.tools.pinconfigurator.ui.api.internal;

public interface IUIController {
    public void navigateToFunctionalPin(String funcPin);
}

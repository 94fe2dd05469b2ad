/*
 * Contract for moving the UI to the functional pin with a given ID.
 */
package com.velrator.tools.pinconfigurator.api.internal;

public interface IUIController {
	void navigateToFunctionalPin(String pinId);
}

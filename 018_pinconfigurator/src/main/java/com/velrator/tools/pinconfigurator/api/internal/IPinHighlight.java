/*
 * Contract for an object that highlights pins on request.
 */
package com.velrator.tools.pinconfigurator.api.internal;

public interface IPinHighlight {
	public void highlightPins();
}

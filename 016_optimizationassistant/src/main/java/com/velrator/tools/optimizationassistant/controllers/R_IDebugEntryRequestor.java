/*
 * Adds one callback to the CDT debug-entry callbacks, reporting a size when a function is exited.
 */
package com.velrator.tools.optimizationassistant.controllers;

import org.eclipse.cdt.utils.debug.IDebugEntryRequestor;

public interface R_IDebugEntryRequestor extends IDebugEntryRequestor {
	
	public void exitFunction_Size(long size);
	
}

/*
 * A pin given by its name, the port it occupies and its config option.
 */
package com.velrator.tools.conflictschecker.model;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;

public interface IModulePeripheralPinInfo {

	String getPinName();
	
	String getPinPort();
	
	ConfigOption getPinOption();
}

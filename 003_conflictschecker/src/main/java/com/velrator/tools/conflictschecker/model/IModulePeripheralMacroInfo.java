/*
 * A peripheral macro exposed as a name, a value, a config option and a pin reference.
 */
package com.velrator.tools.conflictschecker.model;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;

public interface IModulePeripheralMacroInfo {

	String getMacroName();
	
	String getMacroValue();
	
	ConfigOption getMacroOption();
	
	String getReferPin();
	
}

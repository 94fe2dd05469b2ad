/*
 * A numbered channel of a peripheral, with its config option and the pins it uses.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;

public interface IModulePeripheralChannelInfo {
	String getChannelNumber();
	ConfigOption getChannelOption();
	List<IModulePeripheralPinInfo> getPinInfo();
}

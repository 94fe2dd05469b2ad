/*
 * A named peripheral with loose pins and channels. ConflictsController skips any channel whose
 * option is UNUSED.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

public interface IModulePeripheralInfo {
	
	public static enum ConfigOption {
		UNUSED,
		FIXED,
		OPTIONAL
	}
	
	String getPeripheralName();
	
	List<IModulePeripheralChannelInfo> getChannelInfo();
	
	List<IModulePeripheralPinInfo> getPinInfo();
}

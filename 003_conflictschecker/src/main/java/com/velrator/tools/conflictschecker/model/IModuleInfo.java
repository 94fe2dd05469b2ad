/*
 * A named module with its peripherals, the unit passed to conflict checks.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

public interface IModuleInfo {
	String getModuleName();
	List<IModulePeripheralInfo> getPeripheralInfo();
}

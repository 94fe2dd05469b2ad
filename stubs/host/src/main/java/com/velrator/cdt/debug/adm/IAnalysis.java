// Stand-in for the IDE maker's debugger analysis API (com.velrator.cdt.debug.adm): function profiling on the target.
package com.velrator.cdt.debug.adm;

import java.util.List;

public interface IAnalysis {

	void clearFunctions(boolean keepResults) throws TargetTimeoutException, NotReadyException;

	void setFunctions(List<IFunctionProfileData> functions) throws TargetTimeoutException;

	/** @return the function with the data collected on the target, or null when it was not profiled */
	IFunctionProfileData getFunction(IFunctionProfileData function) throws TargetTimeoutException;

	void profileEnable(boolean enabled) throws TargetTimeoutException;
}

// Stand-in for the IDE maker's debugger analysis API (com.velrator.cdt.debug.adm): profile data of one function.
package com.velrator.cdt.debug.adm;

public interface IFunctionProfileData {

	String getName();

	/** @return start address as a hex string */
	String getStartAddress();

	void setStartAddress(String address);

	/** @return end address as a hex string */
	String getEndAddress();

	void setEndAddress(String address);

	long getExecutionCount();

	long getAverageExecutionTime();
}

// Stand-in for the IDE maker's memory map API (com.velrator.cdt.memorymap): sizes of a device's memories.
package com.velrator.cdt.memorymap.manager;

public interface IMemoryMap {

	/** @return ROM size in bytes */
	long getDeviceRomSize();

	/** @return RAM size in bytes */
	long getDeviceRamSize();
}

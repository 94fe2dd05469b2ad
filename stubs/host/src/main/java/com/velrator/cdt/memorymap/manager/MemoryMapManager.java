// Stand-in for the IDE maker's memory map manager: ROM and RAM sizes of the devices the device-support service knows.
package com.velrator.cdt.memorymap.manager;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;

public class MemoryMapManager {

	private static final MemoryMapManager DEFAULT = new MemoryMapManager();

	public static MemoryMapManager getDefault() {
		return DEFAULT;
	}

	/** @return the memory map of the device, or null for an unknown device */
	public IMemoryMap getMapForDevice(String device) {
		DeviceSupportService.Device d = DeviceSupportService.findDevice(device);
		if (d == null) {
			return null;
		}
		return new IMemoryMap() {
			@Override
			public long getDeviceRomSize() {
				return d.getRomSize();
			}

			@Override
			public long getDeviceRamSize() {
				return d.getRamSize();
			}
		};
	}
}

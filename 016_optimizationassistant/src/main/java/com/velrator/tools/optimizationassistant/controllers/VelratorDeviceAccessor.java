/*
 * Answers ROM size, RAM size and device name for a project by looking up the project's device and
 * that device's memory map.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.cdt.memorymap.manager.IMemoryMap;
import com.velrator.cdt.memorymap.manager.MemoryMapManager;
import com.velrator.common.utils.DeviceNameUtils;

import org.eclipse.core.resources.IProject;

public class VelratorDeviceAccessor implements IDeviceAccessor {

	/**
	 * Returns -1 when the project is null, no device is found, or no memory map exists for the
	 * device; getRamSize follows the same rules.
	 */
	@Override
	public long getRomSize(IProject prj) {
		if (prj == null){
			return -1;
		}
		
		long romSize = -1;
		String device = DeviceNameUtils.getProjectDevice(prj);
		if (device != null) {
			IMemoryMap map = MemoryMapManager.getDefault().getMapForDevice(device);
			if (map != null) {
				romSize = map.getDeviceRomSize();
			}
		}
		
		return romSize;
	}

	@Override
	public long getRamSize(IProject prj) {
		if (prj == null){
			return -1;
		}
		
		long ramSize = -1;
		String device = DeviceNameUtils.getProjectDevice(prj);
		if (device != null) {
			IMemoryMap map = MemoryMapManager.getDefault().getMapForDevice(device);
			if (map != null) {
				ramSize = map.getDeviceRamSize();
			}
		}
		
		return ramSize;
	}

	@Override
	public String getName(IProject prj) {
		String device = DeviceNameUtils.getProjectDevice(prj);
		return device;
	}

	
}

package com.velrator.tools.optimizationassistant.controllers;

import org.eclipse.core.resources.IProject;

public interface IDeviceAccessor{
	/**
	 * Return the Rom size
	 * @param project IProject
	 */
	public long getRomSize(IProject project);
	
	/**
	 * Return the Ram size
	 * @param project IProject
	 */
	public long getRamSize(IProject project);
	
	/**
	 * Name of the device for the project, alongside its ROM and RAM sizes.
	 */
	public String getName(IProject project);
}

/*
 * Scripting view of one component: an id plus its configs, pins and properties. Each of these can
 * be listed as an array or fetched singly by id, and a lookup by id can throw CoreException.
 */
package com.velrator.tools.pinconfigurator.scripting;

import org.eclipse.core.runtime.CoreException;

public interface IGenericPinComponent {
	public String getId();

	public IGenericPinConfig[] getConfigs();

	public IGenericPinConfig getConfig(String id) throws CoreException;

	public IGenericPinPin[] getPins();
	
	public IGenericPinPin getPin(String id) throws CoreException;
	
	public IGenericPinProperty[] getProperties();
	
	public IGenericPinProperty getProperty(String id) throws CoreException;
}

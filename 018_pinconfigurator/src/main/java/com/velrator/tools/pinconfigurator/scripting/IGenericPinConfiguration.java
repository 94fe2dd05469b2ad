/*
 * A named scripting configuration that lists its components and also looks one up by name, which
 * can throw CoreException.
 */
package com.velrator.tools.pinconfigurator.scripting;

import org.eclipse.core.runtime.CoreException;

public interface IGenericPinConfiguration {

	public String getName();

	public IGenericPinComponent[] getComponents();

	public IGenericPinComponent getComponent(String name) throws CoreException;
	
}

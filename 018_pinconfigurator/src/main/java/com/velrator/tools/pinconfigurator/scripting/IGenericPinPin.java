/*
 * A scripting pin with an id, options and a string value. It has two setters, setValue and
 * forceSetValue, and either can throw CoreException.
 */
package com.velrator.tools.pinconfigurator.scripting;

import org.eclipse.core.runtime.CoreException;

public interface IGenericPinPin {

	public String getId();

	public String[] getOptions();

	public String getValue();

	public void setValue(String value) throws CoreException;
	
	public void forceSetValue(String value) throws CoreException;
}

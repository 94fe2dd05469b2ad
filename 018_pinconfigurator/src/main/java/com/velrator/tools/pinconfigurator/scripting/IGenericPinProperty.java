/*
 * A scripting property: an id with a string value that can be read, and set with a possible
 * CoreException.
 */
package com.velrator.tools.pinconfigurator.scripting;

import org.eclipse.core.runtime.CoreException;

public interface IGenericPinProperty {
	public String getId();

	public String getValue();

	public void setValue(String value) throws CoreException;
}

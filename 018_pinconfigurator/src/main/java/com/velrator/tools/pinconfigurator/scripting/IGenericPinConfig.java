/*
 * One scripting setting: an id, the options it allows and a current string value, where setting
 * the value can throw CoreException.
 */
package com.velrator.tools.pinconfigurator.scripting;

import org.eclipse.core.runtime.CoreException;

public interface IGenericPinConfig {

	public String getId();

	public String[] getOptions();

	public String getValue();

	public void setValue(String value) throws CoreException;
}

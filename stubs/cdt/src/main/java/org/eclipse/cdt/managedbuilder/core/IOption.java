// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IOption: a tool option and its value.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	/** A Boolean, a list of strings or a string, by the option's value type. */
	Object getValue();

	String getStringValue() throws BuildException;

	boolean getBooleanValue() throws BuildException;

	String[] getStringListValue() throws BuildException;

	String getSelectedEnum() throws BuildException;
}

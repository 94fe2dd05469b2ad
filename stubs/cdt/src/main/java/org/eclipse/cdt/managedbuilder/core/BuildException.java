// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.BuildException.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.WriteAccessException: a change to a
// read-only description.
package org.eclipse.cdt.core.settings.model;

public class WriteAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WriteAccessException() {
		super("The description is read-only");
	}
}

// Stand-in for the IDE maker's debugger analysis API (com.velrator.cdt.debug.adm): the target did not answer in time.
package com.velrator.cdt.debug.adm;

public class TargetTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TargetTimeoutException(String message) {
		super(message);
	}
}

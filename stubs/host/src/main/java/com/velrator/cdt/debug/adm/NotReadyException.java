// Stand-in for the IDE maker's debugger analysis API (com.velrator.cdt.debug.adm): the analysis is not ready.
package com.velrator.cdt.debug.adm;

public class NotReadyException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotReadyException(String message) {
		super(message);
	}
}

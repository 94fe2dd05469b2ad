// Stand-in for the IDE maker's account (sign-in) API: a failure of the account service.
package com.velrator.myrenesas;

public class MyVelratorException extends Exception {
	private static final long serialVersionUID = 1L;

	public MyVelratorException(String message) {
		super(message);
	}
}

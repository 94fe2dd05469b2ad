/*
 * Maps a connection-set operator to a new checker: AND, GTE_0 and XOR each get their own class.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;

public class ConnectionCheckingFactory {
	private ConnectionCheckingFactory() {}

	public static IConnectionSetProblemChecking getProblemChecking(EnumConnectionSetOperator operator) {

		IConnectionSetProblemChecking problemChecking = null;

		switch (operator) {
		case AND:
			problemChecking = new ConnectionSetANDCheck();
			break;
		case GTE_0:
			problemChecking = new ConnectionSetGTE0Check();
			break;
		case XOR:
			problemChecking = new ConnectionSetXORCheck();
			break;
		// Any other operator leaves the result null; a null operator makes the switch throw
		// NullPointerException.
		default:
			break;
		}
		return problemChecking;
	}

}

package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

/**
 * Interface defining the contract for reporting problems with driver instances.
 */
public interface IProblemReporter {

	 /**
	  * Ignores the model; for callers that need no problem reporting.
	  */
	 IProblemReporter NoOp = model -> {};

	/**
	 * Updates problem reporting for a driver instance using the provided FuncModelInfo.
	 *
	 * @param modelInfo the FuncModelInfo representing the current state of the pin function model
	 */
	void updateProblems(FuncModelInfo modelInfo);

}

package com.velrator.tools.pinconfigurator.ui.internal.service;

import com.velrator.tools.pinconfigurator.api.internal.IProblemReporter;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;

/**
 * Implementation of the problem reporter service.
 * <p>
 * Report problems into problem view.
 * </p>
 */
public class ProblemReporterImpl implements IProblemReporter {

	@Override
	public void updateProblems(FuncModelInfo modelInfo) {
		// Each call forwards the model info straight to the problem view; this class keeps no
		// state.
		ProblemViewService.updateContent(modelInfo);
	}

}

/*
 * Immutable record of one reported problem: its error type, module, pin id, failing configuration
 * and an optional connection configuration.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problem;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

public record PinProblem(EnumErrorType errorType, String moduleName, String pinId, FuncConfiguration errorConfig, FuncConfiguration connectionConfig) {}

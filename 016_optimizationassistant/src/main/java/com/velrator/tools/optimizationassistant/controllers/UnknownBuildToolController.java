/*
 * Every override here leaves the configuration alone: the pattern list, compiler and linker option
 * strings and project type all come back null, and configuration optimization does nothing.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.models.OptimizationPattern;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public class UnknownBuildToolController extends AbstractBuildConfigurationController {

	@Override
	public List<OptimizationPattern> getSupportedOptimizationPatterns() {
		return null;
	}

	@Override
	protected void optimizeConfiguration(ICConfigurationDescription ccd, OptimizationPattern pattern) {
	}

	@Override
	public String getAllOptionsForCompiler(ICConfigurationDescription ccd) {
		return null;
	}

	@Override
	public String getAllOptionsForLinker(ICConfigurationDescription ccd) {
		return null;
	}

	@Override
	public String getOptimizeProjectType() {
		return null;
	}

	/**
	 * Returns false without reading or changing ccd, so no stack option is ever set.
	 */
	@Override
	public boolean setStackOption(ICConfigurationDescription ccd) {
		return false;
	}

}

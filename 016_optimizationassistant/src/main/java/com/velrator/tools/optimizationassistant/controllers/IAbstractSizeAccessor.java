package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.models.FunctionStackSizeData;

import java.io.IOException;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Interface that will provide information about stack sizes
 */
public interface IAbstractSizeAccessor {
	
	/**
	 * Get a list of function ordered by stack size
	 * @param project current project
	 * @param cfg current configuration
	 * @param nbFunction number of function to return
	 * @param existingFunctionList initial list of functions
	 * @throws CModelException 
	 * @throws IOException 
	 */
	public List<FunctionStackSizeData> getFunctionOrderedByStackSize(IProject project, IConfiguration cfg, int nbFunction, List<FunctionStackSizeData> existingFunctionList) throws CModelException, IOException;

}

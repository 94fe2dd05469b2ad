package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.models.FileSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionSizeData;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Provides toolchain specific functions related to code size.
 */
public interface ICodeSizeAccessor {

	/**
	 * Return text size of program
	 * 
	 * @param project
	 *            IProject the project
	 * @param config
	 *            IConfiguration the configuration of the project
	 */
	public long getTextSize(IProject project, IConfiguration config) throws CModelException;

	/**
	 * Return bss size of program
	 * 
	 * @param project
	 *            IProject
	 * @param config
	 *            IConfiguration
	 */
	public long getBssSize(IProject project, IConfiguration config) throws CModelException;

	/**
	 * Return data size of program
	 * 
	 * @param project
	 *            IProject
	 * @param config
	 *            IConfiguration
	 */
	public long getDataSize(IProject project, IConfiguration config) throws CModelException;

	/**
	 * Return the functions of a project sorted by their sizes of object code.
	 */
	public List<FunctionSizeData> getFunctionOrderdByCodeSize(IProject project, IConfiguration config, int maxInPub, List<FunctionSizeData> result)
			throws CModelException, IOException;

	/**
	 * Return the files of a project sorted by code size.
	 */
	public List<FileSizeData> getFileOrderdByCodeSize(IProject project, IConfiguration config, int maxInPub, List<FileSizeData> result)
			throws CModelException, IOException;

	/**
	 * Get the time when binary file is updated
	 * 
	 * @param config
	 *            IConfiguration configuration of the project
	 */
	public Date getBinaryUpdatedTime(IProject project, IConfiguration config);
}

package com.velrator.tools.sc.common.sdm.core.api;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This interface provides an SDM processor factory for various types of Eclipse projects.
 */
public interface ISdmProcessorFactory {

	/**
	 * Validates if an Eclipse workspace type is supported by the SDM processor.
	 * 
	 * @param workspacePath
	 *                      the path to retrieve the workspace
	 * @return {@code true} if the workspace is supported by the SDM processor,
	 *         {@code false} otherwise
	 */
	boolean isSupported(IPath workspacePath);

	/**
	 * Creates an SDM processor for the Eclipse workspace.
	 * 
	 * @param workspacePath
	 *                      the path to retrieve the workspace
	 * @return an SDM processor
	 * @throws {@link CoreException} if there is an error creating the SDM processor
	 */
	ISdmProcessor createSdmProcessor(IPath workspacePath) throws CoreException;
}

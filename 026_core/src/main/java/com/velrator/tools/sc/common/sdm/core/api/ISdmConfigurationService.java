package com.velrator.tools.sc.common.sdm.core.api;

import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This class provides the SDM configuration service.
 */
public interface ISdmConfigurationService {

	/**
	 * Generates a target SDM from the specified Eclipse workspace.
	 * 
	 * @param projectName
	 *                                       the name of the Eclipse project
	 * @param projectPath
	 *                                       the path of the Eclipse project
	 * @param projectId
	 *                                       the project ID of the SDM project
	 * @param outputSdmFilePath
	 *                                       the path of the target SDM file to
	 *                                       create
	 * @param librarySoftwareComponentsFile
	 *                                       the path of the library software
	 *                                       components file
	 * @return the SDM generation status code
	 * @throws {@link                       CoreException} if the SDM generation
	 *                                       fails
	 */
	int generateSdm(String projectName, IPath projectPath, String projectId, IPath outputSdmFilePath,
			IPath librarySoftwareComponentsFile) throws CoreException;

	/**
	 * Generates a target SDM from the specified Eclipse workspace.
	 * 
	 * @param projectName
	 *                                        the name of the Eclipse project
	 * @param projectPath
	 *                                        the path of the Eclipse project
	 * @param projectId
	 *                                        the project ID of the SDM project
	 * @param outputSdmFilePath
	 *                                        the path of the target SDM file to
	 *                                        create
	 * @param librarySoftwareComponents
	 *                                        a list of library software components
	 *                                        to filter existing SSC software stack
	 *                                        instances
	 * @return the SDM generation status code
	 * @throws {@link                        CoreException} if the SDM generation
	 *                                        fails
	 */
	int generateSdm(String projectName, IPath projectPath, String projectId, IPath outputSdmFilePath,
			List<SdmLibraryComponent> librarySoftwareComponents) throws CoreException;

	/**
	 * Applies the specified SDM to the specified Eclipse workspace.
	 * 
	 * @param projectName
	 *                                        the name of the Eclipse project
	 * @param projectPath
	 *                                        the path of the Eclipse project
	 * @param projectId
	 *                                        the project ID of the SDM project
	 * @param inputSdm
	 *                                        the input SDM data to apply to the
	 *                                        Eclipse workspace
	 * @param librarySoftwareComponentsFile
	 *                                        the path of the library software
	 *                                        components file
	 * @param showChangeSetConfirmation
	 * 	                                      specifies if the change set confirmation
	 *                                       dialog should be shown
	 * @return {@code true} if the SDM was applied successfully, {@code false}
	 *         otherwise                                       
	 * @throws {@link                        CoreException} if the SDM applying
	 *                                        fails
	 */
	boolean applySdm(String projectName, IPath projectPath, String projectId, InputStream inputSdm,
			IPath librarySoftwareComponentsFile, boolean showChangeSetConfirmation) throws CoreException;

	/**
	 * Applies the specified SDM to the specified Eclipse workspace.
	 * 
	 * @param projectName
	 *                                        the name of the Eclipse project
	 * @param projectPath
	 *                                        the path of the Eclipse project
	 * @param projectId
	 *                                        the project ID of the SDM project
	 * @param inputSdm
	 *                                        the input SDM data to apply to the
	 *                                        Eclipse workspace
	 * @param librarySoftwareComponents
	 *                                        a list of library software components
	 *                                        to filter existing SSC software stack
	 *                                        instances
	 * @param showChangeSetConfirmation
	 * 	                                      specifies if the change set confirmation
	 *                                       dialog should be shown
	 * @return {@code true} if the SDM was applied successfully, {@code false}
	 *         otherwise                                       
	 * @throws {@link                        CoreException} if the SDM applying
	 *                                        fails
	 */
	boolean applySdm(String projectName, IPath projectPath, String projectId, InputStream inputSdm,
			List<SdmLibraryComponent> librarySoftwareComponents, boolean showChangeSetConfirmation) throws CoreException;
}

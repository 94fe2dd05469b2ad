package com.velrator.tools.sc.common.sdm.core.api;

import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * This class provides the SDM support files service.
 */
public interface ISdmSupportFileService {

	/**
	 * Retrieves the list of library software components.
	 * 
	 * @return the library software components
	 */
	List<SdmLibraryComponent> fetchLibrarySoftwareComponents() throws CoreException;
}

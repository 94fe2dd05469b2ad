// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICProjectDescription: the build
// configurations of a C project.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription {
	IProject getProject();

	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	void setActiveConfiguration(ICConfigurationDescription cfg) throws WriteAccessException;

	ICConfigurationDescription getConfigurationById(String id);

	ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
			throws CoreException, WriteAccessException;

	void removeConfiguration(ICConfigurationDescription cfg) throws WriteAccessException;
}

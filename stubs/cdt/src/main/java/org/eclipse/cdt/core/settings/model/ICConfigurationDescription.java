// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICConfigurationDescription: one build
// configuration of a C project's description.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

public interface ICConfigurationDescription {
	String getId();

	String getName();

	ICProjectDescription getProjectDescription();

	ICFolderDescription getRootFolderDescription();

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries) throws CoreException, WriteAccessException;
}

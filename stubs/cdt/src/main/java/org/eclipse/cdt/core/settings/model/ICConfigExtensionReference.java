// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICConfigExtensionReference: the
// reference of a configuration to an extension (e.g. a binary parser) and its data.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

public interface ICConfigExtensionReference {
	String getExtensionPoint();

	String getID();

	void setExtensionData(String key, String value) throws CoreException;

	String getExtensionData(String key);

	ICConfigurationDescription getConfiguration();
}

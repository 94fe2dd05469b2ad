// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	/** The active configuration. */
	IConfiguration getDefaultConfiguration();

	IManagedProject getManagedProject();
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IManagedProject.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);
}

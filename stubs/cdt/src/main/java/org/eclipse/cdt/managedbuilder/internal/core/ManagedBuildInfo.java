// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo (and its
// ManagedProject): the configurations of the project's stored description.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class ManagedBuildInfo implements IManagedBuildInfo, IManagedProject {
	private final ICProjectDescription description;

	public ManagedBuildInfo(ICProjectDescription description) {
		this.description = description;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return ManagedBuildManager.getConfigurationForDescription(description.getActiveConfiguration());
	}

	@Override
	public IManagedProject getManagedProject() {
		return this;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return Arrays.stream(description.getConfigurations()).map(ManagedBuildManager::getConfigurationForDescription)
				.toArray(IConfiguration[]::new);
	}

	@Override
	public IConfiguration getConfiguration(String id) {
		ICConfigurationDescription c = description.getConfigurationById(id);
		return c == null ? null : ManagedBuildManager.getConfigurationForDescription(c);
	}
}

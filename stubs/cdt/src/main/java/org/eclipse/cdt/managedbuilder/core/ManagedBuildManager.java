// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager: the managed
// build view of the stored project descriptions (kept in each project's .cproject).
package org.eclipse.cdt.managedbuilder.core;

import java.net.URI;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ManagedBuildManager {
	/** The build information of the resource's project, null for a project that is no C project. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		ICProjectDescription d = CoreModel.getDefault().getProjectDescription(resource.getProject(), false);
		return d == null ? null : new ManagedBuildInfo(d);
	}

	/** Applies the stored description (changed through getBuildInfo) and writes it to .cproject. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ICProjectDescription d = CoreModel.getDefault().getProjectDescription(project, false);
		try {
			if (d != null) {
				CoreModel.getDefault().setProjectDescription(project, d);
			}
			return d != null;
		} catch (CoreException e) {
			return false;
		}
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
		return cfgDes == null ? null : ((CConfigurationDescription) cfgDes).getConfiguration();
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		return ((Configuration) config).setOption(holder, option, value);
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		return ((Configuration) config).setOption(holder, option, value);
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		return ((Configuration) config).setOption(holder, option, value);
	}

	/** The build folder: the folder named as the configuration in the project. */
	public static URI getBuildLocationURI(IConfiguration config, IBuilder builder) {
		// The builder argument is ignored here, whereas CDT takes the folder from the builder's
		// build path.
		IProject project = ((Configuration) config).getConfigurationDescription().getProjectDescription().getProject();
		return project.getLocation().append(config.getName()).toFile().toURI();
	}
}

package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.cdt.newtoolchainmanagement.IToolchainInstance;
import com.velrator.tools.optimizationassistant.models.OptimizationPattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * An abstract class from which to inherit in order
 * create optimized build configurations.
 *
 */
public abstract class AbstractBuildConfigurationController implements IOptimizedBuildConfigurationCreator
{

	/**
	 * Creates an optimized build-configuration for the given project, based on the given source configuration,
	 * setting the build-configuration's new name to the given destination name, and optimizing the new configuration
	 * according to the given optimization pattern.
	 * @param prj IProject - the project in which to create the new configuration.
	 * @param srcConfig new optimized configuration is based on this configuration
	 * @param dst - the optimized configuration's name
	 * @param pattern - the optimization pattern to apply to the new configuration
	 * @see com.velrator.tools.optimizationassistant.controllers.IOptimizedBuildConfigurationCreator#createOptimizedBuildConfiguration(org.eclipse.core.resources.IProject, org.eclipse.cdt.core.settings.model.ICConfigurationDescription, java.lang.String, com.velrator.tools.optimizationassistant.models.OptimizationPattern)
	 */
	@Override
	public ICConfigurationDescription createOptimizedBuildConfiguration(IProject prj,
			ICConfigurationDescription srcConfig, String dst,
			OptimizationPattern pattern) throws CoreException
	{		
		// The description is requested writable; none of the changes below take effect until it is
		// passed back to setProjectDescription.
		ICProjectDescription pcd = CoreModel.getDefault().getProjectDescription(prj, true);
		// A fresh id derived from the source id, so the new configuration cannot clash with the
		// one it copies.
		String id = CDataUtil.genId(srcConfig.getId());
		// The new configuration starts as a copy of srcConfig, so the pattern only overrides the
		// options it sets.
		ICConfigurationDescription dstConfig = pcd.createConfiguration(id, dst, srcConfig);
		optimizeConfiguration (dstConfig, pattern);
		
		// Any other configuration already named dst is removed, so the new one takes its place;
		// the id check keeps the one just created.
		for (ICConfigurationDescription d : pcd.getConfigurations())
		{
			if (d.getName().equals(dst) && !d.getId().equals(dstConfig.getId()))
			{
				pcd.removeConfiguration(d);
			}
		}
		
		// Copy the toolchain information from the base-configuration.
		IConfiguration srcCfg = ManagedBuildManager.getConfigurationForDescription(srcConfig);
		// Toolchain information is copied explicitly; if the source has none, the new
		// configuration gets none either.
		IToolchainInstance toolchain = ToolchainInfoStore.getToolchainInfo(srcCfg);
		if (toolchain != null)
		{
			IConfiguration dstCfg = ManagedBuildManager.getConfigurationForDescription(dstConfig);
			ToolchainInfoStore.putToolchainInfo(dstCfg, toolchain);
		}
		
		// Persists creation, optimization, removal and toolchain copy in one step.
		CoreModel.getDefault().setProjectDescription(prj, pcd);
		
		return dstConfig;
	}

	/**
	 * Optimized a given build-configuration for this controller's project type by setting its properties
	 * as per the given optimization pattern.
	 * @param ccd ICConfigurationDescription - the configuration to optimize
	 * @param pattern - the optimization pattern to apply to the configuration.
	 */
	protected abstract void optimizeConfiguration(ICConfigurationDescription ccd,
			OptimizationPattern pattern);

	/**
	 * Returns the ID of the property page used to change the build settings.
	 */
	@Override
	public String getPreferencePageId()
	{
		return "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings";
	}
}

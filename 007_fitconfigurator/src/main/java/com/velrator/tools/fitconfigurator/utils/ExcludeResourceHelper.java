package com.velrator.tools.fitconfigurator.utils;

import com.velrator.tools.fitconfigurator.Activator;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Helper class to set exclude a resource/folder from build tree
 */
public class ExcludeResourceHelper
{

	/**
	 *  Return the project description interface if it's present
	 * @param IResource object to get the corresponding project description
	 * @return the project description, or null if the project is closed
	 */
	private ICProjectDescription getProjectDesctiption( IResource res )
	{
		IProject p = res.getProject();
		if ( !p.isOpen() ) {
			return null;
		}
		// Passing true asks for a writable description. Edits to it take effect only once
		// excludeResource passes it back to setProjectDescription.
		return CoreModel.getDefault().getProjectDescription( p, true );
	}

	/**
	 * Check whether the resource can be excluded in the given configuration
	 * @param IResource object to exclude from build
	 * @return
	 */
	private boolean canExclude( IResource res, ICConfigurationDescription cfg )
	{
		IPath p = res.getFullPath();
		ICSourceEntry[] ent = cfg.getSourceEntries();
		boolean state = CDataUtil.isExcluded( p, ent );
		// The check is made for flipping the current state, so for a resource that is already
		// excluded it asks whether it may be included.
		return CDataUtil.canExclude( p, res instanceof IFolder, !state, ent );
	}


	/**
	 * Exclude resource corresponding to given configuration
	 * @param IResource
	 * @param boolean
	 */
	private void setExclude( IResource res, ICConfigurationDescription cfg, boolean exclude )
	{
		try {
			// setExcluded returns a new entry array, and the configuration keeps its old entries
			// until this array is set.
			ICSourceEntry[] newEntries = CDataUtil.setExcluded( res.getFullPath(), res instanceof IFolder, exclude, cfg.getSourceEntries() );
			cfg.setSourceEntries( newEntries );
		}
		catch ( CoreException e ) {
			Activator.logException(e);
		}
	}

	/**
	 * This is the function to exclude the resource from generated source to compile
	 */
	public void excludeResource(IResource res)
	{
		IProject proj = res.getProject();
		ICProjectDescription projectDescription = getProjectDesctiption(res);
		if (projectDescription != null)
		{
			ICConfigurationDescription[] resourceConfigs = projectDescription.getConfigurations();
			// Every configuration is changed, not just the active one; a configuration that
			// refuses the change is skipped.
			handleExclude( res, resourceConfigs, true );
			try {
				// All configuration changes are saved in one call. When the project is closed the
				// description is null and nothing is changed.
				CCorePlugin.getDefault().setProjectDescription( proj, projectDescription );
			} catch (CoreException e) {
				Activator.logException(e);
			}
		}
	}

	/**
	 * Invoke exclude source among all available configs
	 * @param res
	 * @param resourceConfigs
	 * @param toExclude
	 */
	private void handleExclude( IResource res, ICConfigurationDescription[] resourceConfigs, boolean toExclude )
	{
		if ( resourceConfigs != null ) {
			for ( ICConfigurationDescription des : resourceConfigs ) {
				if ( canExclude( res, des ) ) {
					setExclude( res, des, toExclude );
				}
			}
		}
	}
}

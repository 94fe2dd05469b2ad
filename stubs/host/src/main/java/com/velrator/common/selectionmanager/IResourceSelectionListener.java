// Stand-in for the IDE maker's selection manager API: told when another resource is selected in the workbench.
package com.velrator.common.selectionmanager;

import org.eclipse.core.resources.IResource;

public interface IResourceSelectionListener {

	/**
	 * @param selected the newly selected resource
	 * @param device the target device of its project, or null when it has none
	 */
	void resourceSelectionChanged(IResource selected, String device);
}

// Stand-in for the IDE maker's managed-build helpers: find a tool or an option by the id it derives from.
package com.velrator.cdt.managedbuild.velrator.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class VelratorToolUtilities {

	private VelratorToolUtilities() {
	}

	/** @return the tool's option derived from the option id, or null (also for a null tool) */
	public static IOption getOptionById(ITool tool, String optionId) {
		return tool == null ? null : tool.getOptionBySuperClassId(optionId);
	}

	/** @return the configuration's tool that is, or derives from, the tool id, or null */
	public static ITool getToolBySuperClassId(IConfiguration config, String toolId) {
		if (config == null) {
			return null;
		}
		for (ITool tool : config.getFilteredTools()) {
			for (ITool t = tool; t != null; t = t.getSuperClass()) {
				if (t.getId() != null && t.getId().equals(toolId)) {
					return tool;
				}
			}
		}
		return null;
	}
}

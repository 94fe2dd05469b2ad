// Stand-in for the IDE maker's toolchain version migration command
// (com.velrator.cdt.core.ui.commands.toolchainVersionMigrationCommand: targetProject, changeInvalidVersionOnly,
// allConfigs, showFailure). The stand-in host has one toolchain, which every build configuration without its own
// uses (ToolchainInfoStore), so there is no version to change: the command only checks that the project exists.
package com.velrator.cdt.core.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;

public class ToolchainVersionMigrationHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String name = event.getParameter("targetProject"); //$NON-NLS-1$
		if (name == null || !ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
			throw new ExecutionException("No project " + name); //$NON-NLS-1$
		}
		return null;
	}
}

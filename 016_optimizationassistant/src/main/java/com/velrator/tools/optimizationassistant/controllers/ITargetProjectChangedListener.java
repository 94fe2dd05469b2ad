/*
 * Callback that receives the new project when the target project changes.
 */
package com.velrator.tools.optimizationassistant.controllers;

import org.eclipse.core.resources.IProject;

public interface ITargetProjectChangedListener {
	public void targetProjectChanged(IProject newProject);
}

/*
 * Supplies the current target project, and adds or removes ITargetProjectChangedListener callbacks
 * for it.
 */
package com.velrator.tools.optimizationassistant.controllers;

import org.eclipse.core.resources.IProject;

public interface ITargetProjectProvider {
	public void addTargetProjectChangedListener(ITargetProjectChangedListener listener);
	public void removeTargetProjectChangedListener(ITargetProjectChangedListener listener);
	public IProject getTargetProject();
}

/*
 * Task loaded from the extension registry and run with a progress monitor; failures surface as
 * CoreException.
 */
package com.velrator.tools.r365.internal.handler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IR365PostLoginHandler {
	public void execute(IProgressMonitor monitor) throws CoreException;
}

/*
 * Resolves the variable by joining the user.home system property with a fixed relative folder and
 * converting the result to the platform's separators; the variable and its argument are ignored,
 * so every call gives the same path while user.home stays unchanged.
 */
package com.velrator.tools.moduledownload.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Resolves the dynamic variable download_area_loc: the folder of the user's home that holds every
 * download (modules, boards, RTOS packages).
 */
public class DownloadAreaVariableResolver implements IDynamicVariableResolver {

	private static final String DOWNLOAD_AREA = ".velrator/DownloadArea"; //$NON-NLS-1$

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		// user.home is read on each call, so changing the property takes effect on the next
		// resolution.
		return new Path(System.getProperty("user.home")).append(DOWNLOAD_AREA).toOSString(); //$NON-NLS-1$
	}
}

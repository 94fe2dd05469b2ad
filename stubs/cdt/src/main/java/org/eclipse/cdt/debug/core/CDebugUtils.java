// Stand-in for Eclipse CDT's org.eclipse.cdt.debug.core.CDebugUtils: the program of a C/C++ launch.
package org.eclipse.cdt.debug.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {
	/**
	 * The location of the launch's program (attribute org.eclipse.cdt.launch.PROGRAM_NAME, relative to
	 * the project of org.eclipse.cdt.launch.PROJECT_ATTR); a CoreException when it is not there.
	 */
	public static IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
		String program = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
		String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
		IPath path = IPath.fromOSString(program);
		if (!path.isAbsolute() && !projectName.isEmpty()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			path = project.getFile(path).getLocation();
		}
		if (program.isEmpty() || path == null || !path.toFile().exists()) {
			throw new CoreException(Status.error("Program file does not exist: " + program));
		}
		return path;
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchUtils {
	/** The GDB command of the launch (attribute org.eclipse.cdt.dsf.gdb.DEBUG_NAME, default gdb), variables resolved. */
	public static IPath getGDBPath(ILaunchConfiguration configuration) {
		// The fallback is fixed here, where CDT reads its default from the GDB preference.
		String gdb = "gdb";
		try {
			gdb = configuration.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdb);
			gdb = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(gdb, false);
		} catch (CoreException e) {
			// the default command
		}
		return IPath.fromOSString(gdb);
	}
}

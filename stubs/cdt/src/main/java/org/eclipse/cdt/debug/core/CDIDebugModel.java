// Stand-in for Eclipse CDT's org.eclipse.cdt.debug.core.CDIDebugModel: makes C/C++ breakpoints.
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.cdt.debug.internal.core.breakpoints.CAddressBreakpoint;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;

public class CDIDebugModel {
	public static String getPluginIdentifier() {
		return "org.eclipse.cdt.debug.core";
	}

	/** An address breakpoint on the resource; with register it is added to the breakpoint manager. */
	public static ICAddressBreakpoint createAddressBreakpoint(String module, String sourceHandle, IResource resource,
			int type, IAddress address, boolean enabled, int ignoreCount, String condition, boolean register)
			throws CoreException {
		// module, sourceHandle and type go unused here, whereas CDT records them on the
		// breakpoint.
		CAddressBreakpoint breakpoint = new CAddressBreakpoint(resource, address.toHexAddressString(), enabled, ignoreCount, condition);
		if (register) {
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);
		}
		return breakpoint;
	}
}

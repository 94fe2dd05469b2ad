// Stand-in for Eclipse CDT's org.eclipse.cdt.debug.internal.core.breakpoints.CAddressBreakpoint: an
// address breakpoint kept in a marker of type org.eclipse.cdt.debug.core.cAddressBreakpointMarker.
package org.eclipse.cdt.debug.internal.core.breakpoints;

import java.util.Map;

import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

public class CAddressBreakpoint extends Breakpoint implements ICAddressBreakpoint {
	public static final String MARKER = "org.eclipse.cdt.debug.core.cAddressBreakpointMarker";
	public static final String ADDRESS = "org.eclipse.cdt.debug.core.address";

	/** For the breakpoint manager, which restores breakpoints from their markers. */
	public CAddressBreakpoint() {
	}

	/**
	 * This only creates and fills the marker; CDT's constructor also adds the breakpoint to the
	 * breakpoint manager when its add argument is true.
	 */
	public CAddressBreakpoint(IResource resource, String address, boolean enabled, int ignoreCount, String condition)
			throws CoreException {
		run(getMarkerRule(resource), monitor -> {
			IMarker marker = resource.createMarker(MARKER);
			setMarker(marker);
			marker.setAttributes(Map.of(IBreakpoint.ID, getModelIdentifier(), IBreakpoint.ENABLED, enabled, ADDRESS, address,
					"org.eclipse.cdt.debug.core.ignoreCount", ignoreCount, "org.eclipse.cdt.debug.core.condition", condition,
					IMarker.MESSAGE, "Address breakpoint [" + address + "]"));
		});
	}

	@Override
	public String getModelIdentifier() {
		return CDIDebugModel.getPluginIdentifier();
	}

	@Override
	public String getAddress() throws CoreException {
		return ensureMarker().getAttribute(ADDRESS, null);
	}
}

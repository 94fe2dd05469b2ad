// Stand-in for Eclipse CDT's org.eclipse.cdt.debug.core.model.ICAddressBreakpoint: a breakpoint at an
// instruction address.
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

public interface ICAddressBreakpoint extends IBreakpoint {
	/** The address as text (0x...). */
	String getAddress() throws CoreException;
}

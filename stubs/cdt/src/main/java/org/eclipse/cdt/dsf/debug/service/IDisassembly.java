// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.IDisassembly: the DSF service that reads the
// target's instructions.
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IDisassembly extends IDsfService {
	interface IDisassemblyDMContext extends IDMContext {
	}

	/** The instructions from startAddress up to endAddress (both included). */
	void getInstructions(IDisassemblyDMContext context, BigInteger startAddress, BigInteger endAddress,
			DataRequestMonitor<IInstruction[]> drm);
}

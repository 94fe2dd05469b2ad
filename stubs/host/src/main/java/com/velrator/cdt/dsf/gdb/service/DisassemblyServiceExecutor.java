// Stand-in for the IDE maker's GDB (DSF) services: reads the instructions of an address range through the debug
// session's disassembly service. No debugger runs here, so the request ends with an error.
package com.velrator.cdt.dsf.gdb.service;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.core.runtime.Status;

public class DisassemblyServiceExecutor {

	public void getInstructionsForAddresses(int mode, IDisassembly.IDisassemblyDMContext context,
			DataRequestMonitor<IInstruction[]> rm, BigInteger startAddress, BigInteger endAddress) {
		rm.setStatus(Status.error("No disassembly service for " + context)); //$NON-NLS-1$
		rm.done();
	}
}

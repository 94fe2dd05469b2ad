// Stand-in for the IDE maker's GDB (DSF) services: reads the instructions of an address range through the
// disassembly service of the debug session whose executor runs the request (else the session of the context).
package com.velrator.cdt.dsf.gdb.service;

import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class DisassemblyServiceExecutor {

	public void getInstructionsForAddresses(int mode, IDisassembly.IDisassemblyDMContext context,
			DataRequestMonitor<IInstruction[]> rm, BigInteger startAddress, BigInteger endAddress) {
		DsfSession session = Arrays.stream(DsfSession.getActiveSessions())
				.filter(s -> s.getExecutor().isInExecutorThread()).findFirst()
				.orElse(context == null ? null : DsfSession.getSession(context.getSessionId()));
		IDisassembly disassembly = null;
		if (session != null) {
			DsfServicesTracker tracker = new DsfServicesTracker(
					FrameworkUtil.getBundle(DisassemblyServiceExecutor.class).getBundleContext(), session.getId());
			disassembly = tracker.getService(IDisassembly.class);
			tracker.dispose();
		}
		if (disassembly == null) {
			rm.setStatus(Status.error("No disassembly service for " + context)); //$NON-NLS-1$
			rm.done();
			return;
		}
		disassembly.getInstructions(context, startAddress, endAddress, rm);
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.IProcesses: the DSF service of the
// debugged processes and their threads.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IProcesses extends IDsfService {
	void getProcessesBeingDebugged(IDMContext dmc, DataRequestMonitor<IDMContext[]> rm);
}

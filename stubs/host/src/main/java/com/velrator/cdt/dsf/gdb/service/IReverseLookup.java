// Stand-in for the IDE maker's GDB (DSF) services: the service of a debug session that finds a source line's address.
package com.velrator.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface IReverseLookup {

	/** Answers the hex address of the first instruction of the line. */
	void getLineStartAddress(String fileName, int line, DataRequestMonitor<String> rm);
}

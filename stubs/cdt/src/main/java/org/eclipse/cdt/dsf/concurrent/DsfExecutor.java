// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.concurrent.DsfExecutor: the executor of a DSF session.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public interface DsfExecutor extends ScheduledExecutorService {
	boolean isInExecutorThread();
}

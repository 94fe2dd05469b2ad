// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor: the single thread on which
// a DSF session's services run.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {
	private volatile Thread thread;

	public DefaultDsfExecutor(String name) {
		super(1);
		setThreadFactory(r -> {
			thread = new Thread(r, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public boolean isInExecutorThread() {
		return Thread.currentThread() == thread;
	}
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.concurrent.DataRequestMonitor: a request monitor with a result.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor {
	private V data;

	public DataRequestMonitor(Executor executor, RequestMonitor parent) {
		super(executor, parent);
	}

	public synchronized V getData() {
		return data;
	}

	public synchronized void setData(V data) {
		this.data = data;
	}
}

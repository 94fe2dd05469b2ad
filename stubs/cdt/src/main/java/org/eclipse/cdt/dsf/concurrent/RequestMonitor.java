// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.concurrent.RequestMonitor: the callback of an
// asynchronous request; done() runs handleCompleted on the executor, which by default completes the parent.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {
	private final Executor executor;
	private final RequestMonitor parent;
	private IStatus status = Status.OK_STATUS;

	public RequestMonitor(Executor executor, RequestMonitor parent) {
		this.executor = executor;
		this.parent = parent;
	}

	public synchronized IStatus getStatus() {
		return status;
	}

	public synchronized void setStatus(IStatus status) {
		this.status = status;
	}

	public boolean isSuccess() {
		return getStatus().getSeverity() <= IStatus.INFO;
	}

	public void done() {
		// A second done() call goes through here, while CDT rejects it with an
		// IllegalStateException.
		if (executor == null) {
			handleCompleted();
		} else {
			executor.execute(this::handleCompleted);
		}
	}

	protected void handleCompleted() {
		if (isSuccess()) {
			handleSuccess();
		} else {
			handleError();
		}
	}

	protected void handleSuccess() {
		if (parent != null) {
			parent.done();
		}
	}

	protected void handleError() {
		if (parent != null) {
			parent.setStatus(getStatus());
			parent.done();
		}
	}
}

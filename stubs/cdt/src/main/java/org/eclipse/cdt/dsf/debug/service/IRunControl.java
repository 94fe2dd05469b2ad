// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.IRunControl: the DSF service that
// suspends and resumes the target's execution contexts.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IRunControl extends IDsfService {
	interface IExecutionDMContext extends IDMContext {
	}

	interface IContainerDMContext extends IExecutionDMContext {
	}

	/** The event of an execution context that has suspended. */
	interface ISuspendedDMEvent {
	}

	boolean isSuspended(IExecutionDMContext context);

	void suspend(IExecutionDMContext context, RequestMonitor rm);

	void resume(IExecutionDMContext context, RequestMonitor rm);
}

/*
 * Lets callers outside the DSF executor, who address a GDB debug session by its DSF session id,
 * read and change its run state, terminate its launch, and add or remove address breakpoints on
 * the workspace root. Run-state reads and changes are Query objects run on the session executor,
 * and the caller blocks on get() until the query's request monitor completes. Each call builds its
 * own DsfServicesTracker and disposes it afterwards, so no service state is kept between calls.
 * Boolean results are tri-state, with null mostly meaning no session or no answer.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;

public class OAIntegrationServerDsfGdb {

	private static final String NO_PROCESS_CONTEXT_MESSAGE = "No process context";
	private static final String EMPTY_STRING = "";
	private static final String SUSPENDED_STRING = "Suspended";
	private static final String RUNNING_STRING = "Running";
	private static final String TERMINATED_STRING = "Terminated";

	/**
	 * Maps the tri-state suspended flag to text: null, which covers a missing session as well as a
	 * failed query, is reported as Terminated.
	 */
	public String getDebugSessionStatus(String session_id) {
		Boolean suspended = isDebugSessionSuspended(session_id);
		if (suspended != null)
			return suspended.booleanValue() ? SUSPENDED_STRING : RUNNING_STRING;
		else
			return TERMINATED_STRING;
	}

	/**
	 * Returns null when the id names no session, false when the session has no ILaunch adapter or
	 * terminate throws or the wait is interrupted, and true otherwise.
	 */
	public Boolean terminateDebugSession(String session_id) {
		DsfSession session = DsfSession.getSession(session_id);
		if (session != null) {
			Boolean result = false;
			ILaunch launch = (ILaunch) session.getModelAdapter(ILaunch.class);
			if (launch != null) {
				try {
					launch.terminate();
					// Polls up to 1000 times at 10 ms, about 10 seconds; result becomes true once
					// the loop ends, whether isTerminated turned true or the polls ran out.
					int timeout = 0;
					while (!launch.isTerminated() && timeout++ < 1000) {
						Thread.sleep(10);
					}
					result = true;
				} catch (DebugException | InterruptedException e) {
					Activator.logException(e);
				}
			}
			return result;
		}
		return null;
	}

	public Boolean resumeDebugSession(String session_id) {
		return setSuspended(DsfSession.getSession(session_id), false);
	}

	public Boolean isDebugSessionSuspended(String session_id) {
		return getSuspended(DsfSession.getSession(session_id));
	}

	/**
	 * Returns null for a null session, for a query that recorded a NullPointerException, or when
	 * get() throws; otherwise the suspended flag of the first process being debugged.
	 */
	private Boolean getSuspended(DsfSession session) {
		Boolean result = null;
		if (session != null) {
			DsfServicesTracker tracker = new DsfServicesTracker(Activator.getBundleContext(), session.getId());
			try {
				GetSuspendedQuery query = new GetSuspendedQuery(tracker);
				session.getExecutor().execute(query);
				if (query.getErrorStatus()) {
					result = null;
				} else {
					// get() rethrows a failure status set on rm as an ExecutionException, which
					// the empty catch turns into a null result.
					result = query.get();
				}
			} catch (InterruptedException | java.util.concurrent.ExecutionException e) {
			} finally {
				tracker.dispose();
			}
		}
		return result;
	}

	/**
	 * A session already in the requested state returns true without sending a command; a null
	 * current state never equals the request, so a command is still tried.
	 */
	private Boolean setSuspended(DsfSession session, boolean suspend) {
		if (session != null) {
			Boolean result = true;
			if (!Boolean.valueOf(suspend).equals(getSuspended(session))) {
				result = false;
				DsfServicesTracker tracker = new DsfServicesTracker(Activator.getBundleContext(), session.getId());
				try {
					SetSuspendedQuery query = new SetSuspendedQuery(session, tracker, suspend);
					session.getExecutor().execute(query);
					// Waits for the whole callback chain in SetSuspendedQuery; any failure status
					// arrives here as an ExecutionException and leaves result false.
					query.get();
					result = true;
				} catch (InterruptedException | java.util.concurrent.ExecutionException e) {
					/* nothing to do */
				} finally {
					tracker.dispose();
				}
			}

			return result;
		}
		return null;
	}

	/**
	 * Completes a pending suspend request only when the session broadcasts a suspended event,
	 * rather than when the suspend command is accepted.
	 */
	public class WaitForSuspendedEventListener {

		private DsfSession session;
		private RequestMonitor rm;

		WaitForSuspendedEventListener(DsfSession session, RequestMonitor rm) {
			this.session = session;
			this.rm = rm;
		}

		@DsfServiceEventHandler
		public void handleEvent(ISuspendedDMEvent event) {
			// Removes itself before completing rm so later suspended events no longer reach this
			// rm.
			session.removeServiceEventListener(this);
			rm.done();
		}
	}

	private class GetSuspendedQuery extends Query<Boolean> {

		private DsfServicesTracker tracker;

		/**
		 * Volatile because it is written on the session executor thread and read by the caller's
		 * thread through getErrorStatus.
		 */
		private volatile boolean isErrorDuringExecution = false;

		public GetSuspendedQuery(DsfServicesTracker tracker) {
			this.tracker = tracker;
		}

		@Override
		protected void execute(DataRequestMonitor<Boolean> rm) {
			try {
				isErrorDuringExecution = false;
				final ICommandControlService commandControlService = tracker.getService(ICommandControlService.class);
				final IProcesses processesService = tracker.getService(IProcesses.class);
				processesService.getProcessesBeingDebugged(commandControlService.getContext(),
						new DataRequestMonitor<IDMContext[]>(processesService.getExecutor(), rm) {
							@Override
							protected void handleSuccess() {
								final IRunControl runControlService = tracker.getService(IRunControl.class);
								IDMContext[] data = getData();
								if (data != null && data.length > 0) {
									// Only the first process being debugged is examined; its run
									// state comes from its enclosing execution context.
									IDMContext processContext = data[0];
									IExecutionDMContext executionContext = DMContexts
											.getAncestorOfType(processContext, IExecutionDMContext.class);
									Boolean suspended = runControlService.isSuspended(executionContext);
									rm.setData(suspended);
								} else {
									// An empty process list fails rm, which makes get() throw and
									// the caller report null.
									rm.setStatus(
											new Status(IStatus.ERROR, "com.velrator.tools.optimizationassistant", NO_PROCESS_CONTEXT_MESSAGE));
								}
								rm.done();
							}

						});
			} catch (NullPointerException ex) {
				// A NullPointerException, for example from a service the tracker could not supply,
				// is recorded here and also fails rm, so get() does not block.
				isErrorDuringExecution = true;
				rm.setStatus(new Status(IStatus.ERROR, "com.velrator.tools.optimizationassistant", EMPTY_STRING, ex));
				rm.done();
			}
		}

		public boolean getErrorStatus() {
			return isErrorDuringExecution;
		}
	}

	/**
	 * Suspends or resumes through a chain of nested asynchronous callbacks; each nested monitor
	 * has rm as parent so failures propagate, and each branch ends in rm.done() or a failure on
	 * rm.
	 */
	private class SetSuspendedQuery extends Query<Boolean> {

		private DsfServicesTracker tracker;
		private boolean suspend;
		private DsfSession session;

		public SetSuspendedQuery(DsfSession session, DsfServicesTracker tracker, boolean suspend) {
			this.session = session;
			this.tracker = tracker;
			this.suspend = suspend;
		}

		@Override
		protected void execute(DataRequestMonitor<Boolean> rm) {
			final ICommandControlService commandControlService = tracker.getService(ICommandControlService.class);
			final IProcesses processesService = tracker.getService(IProcesses.class);
			processesService.getProcessesBeingDebugged(commandControlService.getContext(),
					new DataRequestMonitor<IDMContext[]>(processesService.getExecutor(), rm) {
						@Override
						protected void handleSuccess() {
							IDMContext[] data = getData();
							if (data != null && data.length > 0) {
								IDMContext processContext = data[0];
								final IContainerDMContext containerContext = DMContexts
										.getAncestorOfType(processContext, IContainerDMContext.class);
								// Second lookup: the container of the first process is passed back
								// to getProcessesBeingDebugged, and the first entry of that result
								// is the one suspended or resumed.
								processesService.getProcessesBeingDebugged(containerContext,
										new DataRequestMonitor<IDMContext[]>(processesService.getExecutor(), rm) {
											@Override
											protected void handleSuccess() {
												final IRunControl runControlService = tracker
														.getService(IRunControl.class);
												IDMContext[] data = getData();
												if (data != null && data.length > 0) {
													IDMContext threadContext = data[0];
													final IExecutionDMContext executionContext = DMContexts
															.getAncestorOfType(threadContext, IExecutionDMContext.class);

													if (suspend) {
														// The listener is registered before suspend is sent
														// so the suspended event cannot be missed; it, not
														// the suspend monitor, completes rm on success.
														final WaitForSuspendedEventListener listener = new WaitForSuspendedEventListener(
																session, rm);
														session.addServiceEventListener(listener, null);
														runControlService.suspend(executionContext,
																new RequestMonitor(runControlService.getExecutor(),
																		rm) {
																	// Left empty so rm stays pending until the suspended
																	// event reaches the listener.
																	@Override
																	protected void handleSuccess() {
																		/* nothing to do */
																	}

																	@Override
																	protected void handleError() {
																		session.removeServiceEventListener(listener);
																		// On error the listener is dropped; if the target is
																		// suspended anyway, rm completes without an error
																		// status and the caller sees success.
																		if (!runControlService
																				.isSuspended(executionContext)) {
																			rm.setStatus(getStatus());
																		}
																		rm.done();
																	}
																});
													} else {
														// The child monitor has rm as parent, so rm
														// completes with the resume command's own status and
														// no event is awaited.
														runControlService.resume(executionContext,
																new RequestMonitor(runControlService.getExecutor(),
																		rm));
													}
												} else {
													rm.setStatus(new Status(IStatus.ERROR, "com.velrator.tools.optimizationassistant", NO_PROCESS_CONTEXT_MESSAGE));
													rm.done();
												}
											}
										});
							} else {
								rm.setStatus(new Status(IStatus.ERROR, "com.velrator.tools.optimizationassistant", NO_PROCESS_CONTEXT_MESSAGE));
								rm.done();
							}
						}
					});

		}
	}

	/**
	 * Returns true only when a new breakpoint was created on the workspace root; an existing
	 * breakpoint at the same address or a CoreException gives false.
	 */
	public Boolean addAddressBreakpoint(BigInteger address) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot();
		try {
			IAddress addr = new Addr64(address);
			ICAddressBreakpoint breakpoint = addressBreakpointExists(resource, addr);
			if (breakpoint == null) {
				breakpoint = CDIDebugModel.createAddressBreakpoint(null, null, resource, 0, addr, true, 0, EMPTY_STRING,
						true);
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * Scans CDT-model breakpoints for an address breakpoint whose marker has the CDT
	 * address-breakpoint type and sits on the given resource, comparing addresses as Addr64
	 * values; returns the first match or null.
	 */
	private static ICAddressBreakpoint addressBreakpointExists(IResource resource, IAddress address)
			throws CoreException {

		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] breakpoints = manager.getBreakpoints(CDIDebugModel.getPluginIdentifier());
		for (int i = 0; i < breakpoints.length; i++) {
			if (breakpoints[i] instanceof ICAddressBreakpoint) {
				ICAddressBreakpoint breakpoint = (ICAddressBreakpoint) breakpoints[i];
				if (breakpoint.getMarker().getType().equals("org.eclipse.cdt.debug.core.cAddressBreakpointMarker")
						&& breakpoint.getMarker().getResource().equals(resource)) {
					if (breakpoint.getAddress() != null && address.equals(new Addr64(breakpoint.getAddress())))
						return breakpoint;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when a matching breakpoint was found and removed with delete set, which
	 * also deletes its marker; false otherwise.
	 */
	public Boolean removeAddressBreakpoint(BigInteger address) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot();
		try {
			ICAddressBreakpoint breakpoint = addressBreakpointExists(resource, new Addr64(address));
			if (breakpoint != null) {
				DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakpoint, true);
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;

	}
}

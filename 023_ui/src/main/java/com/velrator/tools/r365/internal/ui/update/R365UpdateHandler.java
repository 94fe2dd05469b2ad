/*
 * An OSGi component that, once activated, checks in the background for p2 updates to installed
 * feature groups whose id matches a pattern, and shows a popup that can open the p2 update wizard
 * when one is found. Activation schedules a job for 20 seconds later, and each run reschedules it
 * 24 hours ahead. A run queries the running profile, builds an update operation and schedules its
 * resolve job. A listener on that job posts the popup to the UI thread. The operation is kept in a
 * field that each run overwrites and that the listener and popup action read later.
 */
package com.velrator.tools.r365.internal.ui.update;

import com.velrator.tools.r365.internal.ui.popup.R365UpdatesPopup;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.expression.SimplePattern;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.EventAdmin;

@Component(immediate=true)
public class R365UpdateHandler {

	private static final long UPDATE_CHECK_20S_DELAY = 20000;
	/**
	 * 24 * 60 * 60 * 1000 ms, one day.
	 */
	private static final long UPDATE_CHECK_24H_DELAY = 86400000;

	@Reference
	private IWorkbench workbench;

	@Reference
	private IProvisioningAgent provisioningAgent;

	@Reference
	private EventAdmin eventAdmin;

	/**
	 * Replaced on every check, so a popup's wizard action uses whichever operation was built last.
	 */
	private ProfileChangeOperation operation;

	@Activate
	public void checkForUpdate() {
		Job updateCheck = new Job("Automatic Velrator 365 update check on start up") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Collection<IInstallableUnit> ius = getR365InstalledIUs();
					if (!ius.isEmpty()) {
						checkForUpdate(ius);
					}
				}
				finally {
					// In finally so a thrown exception from the query or resolve step still keeps
					// the daily cycle going.
					schedule(UPDATE_CHECK_24H_DELAY);
				}
				return Status.OK_STATUS;
			}
		};
		updateCheck.schedule(UPDATE_CHECK_20S_DELAY);
	}

	private Collection<IInstallableUnit> getR365InstalledIUs() {
		IProfile profile = getProfileRegistry().getProfile(IProfileRegistry.SELF);
		// Without a self profile there is nothing to query, and the empty result makes the run
		// skip the check.
		if (profile == null) {
			return Collections.emptyList();
		}
		// The ~= operator matches the id against the simple pattern, where each * is a wildcard.
		IQuery<IInstallableUnit> query = QueryUtil.createMatchQuery("id ~= $0", SimplePattern.compile("com.velrator.*.r365.*.feature.group")); //$NON-NLS-1$
		IQueryResult<IInstallableUnit> queryResult = profile.query(query, null);
		return queryResult.toUnmodifiableSet();
	}

	private IProfileRegistry getProfileRegistry() {
		return (IProfileRegistry) provisioningAgent.getService(IProfileRegistry.SERVICE_NAME);
	}

	private ProvisioningUI getProvisioningUI() {
		return ProvisioningUI.getDefaultUI();
	}

	private ProfileChangeOperation getProfileChangeOperation(Collection<IInstallableUnit> ius) {
		return getProvisioningUI().getUpdateOperation(ius, null);
	}

	private Shell getWorkbenchWindowShell() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return activeWindow != null ? activeWindow.getShell() : null;
	}

	private void checkForUpdate(Collection<IInstallableUnit> ius) {
		operation = getProfileChangeOperation(ius);
		// A null resolve job means nothing is scheduled and no popup appears this cycle.
		ProvisioningJob job = operation.getResolveJob(null);
		if (job != null) {
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// No change request after resolving means there is nothing to update, so no
					// popup is shown.
					if (operation.getProfileChangeRequest() == null) {
						return;
					}
					// done runs on the job's thread, so the popup is created on the SWT display
					// thread.
					Display.getDefault().asyncExec(() -> {
						 Shell shell = getWorkbenchWindowShell();
						 // With no active workbench window the popup is skipped until the next
						 // daily check.
						 if (shell != null) {
							 // The cast holds because getUpdateOperation returns an
							 // UpdateOperation.
							 R365UpdatesPopup popup = new R365UpdatesPopup(shell,
									 () -> getProvisioningUI().openUpdateWizard(true, (UpdateOperation) operation, null));
							 popup.open();
						 }
					});
				}
			});
			// A delay of 0 starts resolution at once, through the provisioning UI's scheduling.
			getProvisioningUI().schedule(job, 0);
		}
	}
}

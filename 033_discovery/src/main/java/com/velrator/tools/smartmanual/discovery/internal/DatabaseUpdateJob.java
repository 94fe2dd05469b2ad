/*
 * Runs an update of a fixed set of Smart Manual database packages as a background job. It takes a
 * snapshot of the packages when built and, when run, hands their ids to the database manager's
 * performUpdate and returns that call's status.
 */
package com.velrator.tools.smartmanual.discovery.internal;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class DatabaseUpdateJob extends Job {
	private List<IComponentPackage> outOfDatePkgs;

	public DatabaseUpdateJob(List<IComponentPackage> dbs) {
		super("Update Smart Manual Database");
		setPriority(Job.LONG);
		// Copies the list, so later changes to the caller's list do not alter what this job
		// updates.
		outOfDatePkgs = new ArrayList<>(dbs);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor);
		List<String> ids = outOfDatePkgs.stream().map(IComponentPackage::getId).toList();
		return SmartManualDiscoveryManager.getDefault().getDbManager().performUpdate(ids, subMonitor);
	}
}

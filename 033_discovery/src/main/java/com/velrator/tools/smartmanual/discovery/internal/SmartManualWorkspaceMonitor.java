package com.velrator.tools.smartmanual.discovery.internal;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.logging.VelratorLoggingPlugin;
import com.velrator.logging.logger.IVelratorLogger;
import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.tools.smartmanual.discovery.SMDiscoveryPlugin;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;
import com.velrator.tools.smartbrowser.ui.dialogs.AgreementDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Provides detection of new projects in the workspace via the
 * {@link ICProjectDescriptionListener} and {@link IResourceChangeListener}
 * interfaces. Each queued project's device is looked up and databases for
 * its device group are installed when available.
 */
public class SmartManualWorkspaceMonitor implements IResourceChangeListener, IPropertyChangeListener
{
	// lazy allocation of singleton
	private static SmartManualWorkspaceMonitor instance = null;

	/**
	 * Delay to wait for a new project to be fully settled before checking device
	 */
	private static final long PROJECT_CREATION_SETTLE_DELAY       = 1000L;
	/**
	 * Refresh-triggered scans wait twice the settle delay, 2 * 1000 = 2000 ms, instead of 1000 ms.
	 */
	private static final long PROJECT_CREATION_SETTLE_DELAY_TWICE = 2 * PROJECT_CREATION_SETTLE_DELAY;

	/**
	 * Scheduling rule that keeps scan jobs from running concurrently
	 */
	protected static class SingletonRule implements ISchedulingRule
	{
		/**
		 * A rule conflicts only with itself, so every job carrying this shared instance runs one
		 * at a time.
		 */
		public static final ISchedulingRule INSTANCE = new SingletonRule();

		@Override
		public boolean contains(final ISchedulingRule rule)
		{
			if (rule == this)
				return true;
			return false;
		}

		@Override
		public boolean isConflicting(final ISchedulingRule rule)
		{
			if (rule == this)
				return true;
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create only one monitor.
	 */
	public static synchronized SmartManualWorkspaceMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new SmartManualWorkspaceMonitor();
		}

		return instance;
	}

	/**
	 * This job runs the checks for databases
	 */
	private static class ScanJob extends Job
	{
		// access to projects queue
		private Queue<IProject> toProcess;

		public ScanJob(final Queue<IProject> toProcess)
		{
			super(SMDInternalMessages.SmartManualWorkspaceMonitor_JobName);
			this.toProcess = toProcess;
			setPriority(LONG);
			setRule(SingletonRule.INSTANCE);
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor)
		{
			IVelratorLogger logger = null;
			if (VelratorLoggingPlugin.getDefault() != null)
				logger = VelratorLoggingPlugin.getDefault().getVelratorLogger();

			if (logger != null)
			{
				logger.logTraceMessage(
					"com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
					String.format("Starting project device check. %d projects in queue", toProcess.size()) //$NON-NLS-1$
				);
			}
			// get first in queue
			IProject toCheck = toProcess.poll();

			// A set, so a package found for several projects is installed once.
			HashSet<IComponentPackage> toInstall = new HashSet<>();
			String language = SmartManualDiscoveryManager.getDefault().getCurrentLanguageCode();
			// Set before the dialog opens, so even a cancelled dialog or a bad URL means no second
			// dialog in this run and later licensed databases are skipped.
			boolean isDisplayAgreementDialog = false;
			// One-element array so the UI-thread lambda can record the answer while the variable
			// itself stays effectively final.
			boolean[] isAgree = new boolean[1];
			// Polls until the queue is empty, so projects queued while the job runs are handled in
			// the same run.
			while (toCheck != null)
			{

				if (logger != null)
				{
					logger.logTraceMessage(
						"com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
						String.format("Checking project %s", toCheck.getName()) //$NON-NLS-1$
					);
				}
				// If no device is found, the group keeps this initial value and is still cached
				// below like any other group.
				String device = ""; //$NON-NLS-1$
				String deviceGroup = ""; //$NON-NLS-1$

				device = DeviceNameUtils.getProjectDevice(toCheck);

				if (device != null && !device.isEmpty()) {
					deviceGroup = DeviceNameUtils.getDeviceGroup(device);
				} else {
					if (logger != null)
					{
						logger.logTraceMessage(
							"com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
							String.format("Device from project %s is empty!%n", toCheck.getName())); //$NON-NLS-1$
					}
				}
				// for every device group we discover we'll add it to a cache regardless
				if (!knownDevices.contains(deviceGroup))
				{
					// add to cache now, we'll act on it if needed
					knownDevices.add(deviceGroup);
					// A database is fetched only when none is installed for this language and one
					// is available for the group.
					if ( !SmartManualDiscoveryManager.getDefault().isDatabaseInstalledFor(deviceGroup, language)
						&& SmartManualDiscoveryManager.getDefault().isDatabaseAvailableFor(monitor, deviceGroup)
						) {
						IComponentPackage database = SmartManualDiscoveryManager.getDefault().getAvailableDatabasesFor(monitor, deviceGroup);
						if (database.getLicenseUrl() != null) {
							// the agreement dialog is shown once per run; its answer applies to later databases
							if (!isDisplayAgreementDialog) {
								isDisplayAgreementDialog = true;
								// syncExec blocks this job until the dialog closes, so the answer
								// is known before the next project is checked.
								Display.getDefault().syncExec(() -> {
									try {
										String url = SmartManualDatabaseManager.getLicense(database.getLicenseUrl());
										URL htmlURL = new URL(url);
										AgreementDialog dialog = new AgreementDialog(SmartManualInstallPackagesJob.getWorkbenchWindowShell(), htmlURL);
										if (dialog.open() == Window.OK) {
											isAgree[0] = true;
											toInstall.add(database);
										}
									} catch (MalformedURLException e) {
										SMDiscoveryPlugin.logException("Unable to open \"Teams and Conditions\" page", e); //$NON-NLS-1$
									}
								});
							} else if (isAgree[0]) {
								toInstall.add(database);
							}
						} else {
							// Databases without a license URL are added without asking.
							toInstall.add(database);
						}

						if (logger != null)
						{
							logger.logTraceMessage(
								"com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
								String.format("Database Available for Project: %s (%s)%n", toCheck.getName(), deviceGroup) //$NON-NLS-1$
							);
						}
					}
				}

				// get next in queue
				toCheck = toProcess.poll();

				if (logger != null)
				{
					logger.logTraceMessage(
						"com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
						String.format("Finished checking project. %d projects remaining in queue", toProcess.size()) //$NON-NLS-1$
					);
				}

			}

			if (logger != null)
			{
				logger.logTraceMessage("com.velrator.tools.smartmanual.discovery", //$NON-NLS-1$
						String.format("Databases to install: %d", toInstall.size())); //$NON-NLS-1$
			}

			if (!toInstall.isEmpty())
			{
				// All collected packages go into a single installation call after the whole queue
				// is drained.
				SmartManualDiscoveryManager.getDefault().performInstallation(toInstall.toArray(new IComponentPackage[0]), false);
			}

			if (logger != null)
			{
				logger.logTraceMessage("com.velrator.tools.smartmanual.discovery", "Discovery Job Complete"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Returns OK even when nothing was installed or a lookup found nothing.
			return Status.OK_STATUS;
		}
	}

	/**
	 * A project description event has been received from CDT. Adds the project
	 * to the queue if it is not already queued and schedules the scan.
	 */
	private void projectCreatedEvent(final CProjectDescriptionEvent event)
	{
		IProject project = event.getProject();
		// Only the queue is checked here, not knownProjects, so a project scanned earlier can be
		// queued again by a later description event.
		if (project != null && !toProcess.contains(project))
		{
			toProcess.add(project);
			// delay to allow project to finish initializing
			scanningJob.schedule(PROJECT_CREATION_SETTLE_DELAY);
		}
	}

	// simple cache of device groups we've checked to avoid repeated lookups
	private static final Set<String> knownDevices = Collections
		.synchronizedSet(new HashSet<String>());

	// keep track of which projects have already been queued for scanning
	private final Set<IProject> knownProjects = Collections
		.synchronizedSet(new HashSet<IProject>());

	// queue holding all new projects that need to be scanned for device
	private final Queue<IProject> toProcess = new ConcurrentLinkedQueue<IProject>();

	// job that actually does the processing outside the UI
	private final ScanJob scanningJob = new ScanJob(toProcess);

	// flags enabled when we're active in the monitor
	private boolean isListening = false;

	private SmartManualWorkspaceMonitor()
	{
		// Created once, so the same reference is passed to both add and remove on the CDT manager.
		projectCreatedListener = this::projectCreatedEvent;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Reacts only to pre-refresh events for open projects that have not been queued since
		// listening started.
		if ( (event.getType() == IResourceChangeEvent.PRE_REFRESH)
			&& (event.getResource() instanceof IProject)
			&& (event.getResource().isAccessible())
			&& (!knownProjects.contains(event.getResource()))
			)
		{
			toProcess.add((IProject)event.getResource());
			knownProjects.add((IProject)event.getResource());

			runScanJob();
		}
	}

	private void runScanJob()
	{
		// delay to allow project to finish initializing
		scanningJob.schedule(PROJECT_CREATION_SETTLE_DELAY_TWICE);
	}

	/**
	 * Listener to register with CDT for project description events
	 */
	private final ICProjectDescriptionListener projectCreatedListener;

	/**
	 * Hooks or unhooks from necessary listeners for detecting new projects. Clears
	 * all project and queue state. Adds all currently open projects to confirm we
	 * scanned those.
	 *
	 * @param state TRUE adds listeners, FALSE removes them
	 */
	protected synchronized void setListenerState(final boolean state)
	{
		// Clears the queue and knownProjects but not the static knownDevices, so device groups
		// checked earlier are not looked up again after a restart.
		isListening = state;

		// new set of lists or new scan state
		toProcess.clear();
		knownProjects.clear();

		if (isListening)
		{
			// add any open projects
			loadCurrentProjects();
			// listen for project refreshes
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_REFRESH);

			// listen for CDT project description events
			CoreModel.getDefault().getProjectDescriptionManager().addCProjectDescriptionListener(projectCreatedListener, 4);
		}
		else
		{
			// clean up our listeners
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
			// Must be the same listener instance that was registered.
			CoreModel.getDefault().getProjectDescriptionManager().removeCProjectDescriptionListener(projectCreatedListener);
		}

	}

	/**
	 * Initial analysis of workspace to get any accessible projects ready to check
	 * for devices. Pushes projects on queue, then kicks off the scanning job.
	 */
	private void loadCurrentProjects()
	{
		// Closed projects are skipped and are not marked known, so a later refresh can still queue
		// them.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isAccessible())
			{
				toProcess.add(project);
				knownProjects.add(project); // avoid future calls of these events
			}
		}
		// delay to allow project to finish initializing
		scanningJob.schedule(PROJECT_CREATION_SETTLE_DELAY);
	}

	/**
	 * Registers listeners and rolls through any existing projects.
	 */
	public void startListening()
	{
		setListenerState(true);
	}

	/**
	 * Unregisters listeners and clears the project queue and cache.
	 */
	public void stopListening()
	{
		setListenerState(false);
	}

	public void startup()
	{
		IPreferenceStore prefsStore = SMDiscoveryPlugin.getDefault().getPreferenceStore();
		// Registered before reading the preference so that later toggles are handled even when
		// search starts disabled.
		prefsStore.addPropertyChangeListener(this);
		boolean searchEnabled = prefsStore.getBoolean("discovery.search"); //$NON-NLS-1$

		if (searchEnabled)
		{
			startListening();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if ("discovery.search".equals(event.getProperty())) //$NON-NLS-1$
		{
			Boolean newSearchEnabled;
			Boolean oldSearchEnabled;
			// The preference value may arrive as a String or as a Boolean; both are converted to
			// Boolean.
			if (event.getNewValue() instanceof String)
			{
				newSearchEnabled = Boolean.parseBoolean((String)event.getNewValue());
				oldSearchEnabled = Boolean.parseBoolean((String)event.getOldValue());
			}
			else
			{
				newSearchEnabled = (Boolean)event.getNewValue();
				oldSearchEnabled = (Boolean)event.getOldValue();
			}
			// Acts only on an actual change, so storing the same value again does not clear and
			// reload the queue.
			if (newSearchEnabled != oldSearchEnabled)
			{
				// A null new value counts as disabled.
				if (Boolean.TRUE == newSearchEnabled)
				{
					setListenerState(true);
				}
				else
				{
					setListenerState(false);
				}
			}
		}
	}
}

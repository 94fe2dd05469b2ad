/*
 * Turns two events into context-help notifications: the start of a DSF debug session, and a
 * project that is added to the workspace already open. On a session start, a delayed background
 * job turns the launch configuration's debug-tool id into a server name and then into a keyword
 * through keyworkMapforDebugTool. On a new project, a job reads the toolchain base id of the
 * default configuration and the device group, sends the toolchain and group keywords, and then
 * sends a family/group/device notice for project creation. Every notice goes to an
 * INotificationService taken from the OSGi service registry. Both jobs share contextHelpRule, so
 * they never run at the same time. They read their input from the fields currentSession and
 * createdProject when they run.
 */
package com.velrator.tools.smartstatusmanager;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.hardwaredebug.launch.device.GDBServerContribution;
import com.velrator.hardwaredebug.launch.device.GDBServerContributionFactory;
import com.velrator.tools.smartbrowser.notification.api.INotificationService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class SmartStatusManager implements DsfSession.SessionStartedListener, IResourceChangeListener{

	/**
	 * Every context-help job sets this rule, so the job manager runs those jobs one at a time.
	 */
	private static final ShowContextHelpPollingJobMutex contextHelpRule = new ShowContextHelpPollingJobMutex();

	/* Device family name prefixes */
	private static final String FAMILY_NAME_RX= "RX" ;
	private static final String FAMILY_NAME_RL78= "RL78";
	private static final String FAMILY_NAME_RZ= "RZ";
	private static final String FAMILY_NAME_SYNERGY= "Synergy";
	private static final String FAMILY_NAME_RH= "RH";

	/**
	 * Delay in milliseconds before the session-start job runs.
	 */
	private static final long DELAY_TIME_FOR_CONTEXTHELP = 1000;

	/**
	 * Fragments of toolchain base ids. A project's id matches one of them when it contains it, not
	 * only when it is equal to it.
	 */
	private static final String CCRX_TOOLCHAIN_ID = "com.velrator.cdt.managedbuild.velrator.ccrx";
	private static final String CCRL_TOOLCHAIN_ID = "com.velrator.cdt.managedbuild.velrator.ccrl" ;
	private static final String GCC_RL78_TOOLCHAIN_ID = "com.velrator.cdt.managedbuild.gcc.rl78";
	private static final String GCC_RX_TOOLCHAIN_ID = "com.velrator.cdt.managedbuild.gcc.rx";
	private static final String GCC_RZ_TOOLCHAIN_ID = "com.velrator.cdt.managedbuild.gcc.rz";

	/**
	 * newProject is scratch space for the delta visitor. createdProject carries the project to the
	 * job and is cleared after the job runs.
	 */
	private IProject newProject;
	private IProject createdProject;

	/**
	 * Last session reported. It is used to ignore a repeated notice for the same session, and the
	 * delayed job reads it when it runs.
	 */
	private DsfSession currentSession;

	/**
	 * Conflicts with and contains only this same instance, so jobs that share it run one after
	 * another without blocking jobs under other rules.
	 */
	static class ShowContextHelpPollingJobMutex implements ISchedulingRule {
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Maps a toolchain id fragment to its keyword. Reading Messages here starts that class's
	 * initialization, so its fields are loaded before they are stored.
	 */
	private static Map<String, String> keyworkMapforToolchain = new HashMap<String, String>();
	/**
	 * Keyed by debug server name, as returned by getDebugToolNameFromSession.
	 */
	private static Map<String, String> keyworkMapforDebugTool;
	static {
		keyworkMapforToolchain.put(CCRL_TOOLCHAIN_ID, Messages.SmartStatusManager_CCRL_TOOLCHAIN_KEY);
		keyworkMapforToolchain.put(CCRX_TOOLCHAIN_ID, Messages.SmartStatusManager_CCRX_TOOLCHAIN_KEY);
		keyworkMapforToolchain.put(GCC_RL78_TOOLCHAIN_ID , Messages.SmartStatusManager_GCC_RL78_TOOLCHAIN_KEY);
		keyworkMapforToolchain.put(GCC_RX_TOOLCHAIN_ID , Messages.SmartStatusManager_GCC_RX_TOOLCHAIN_KEY);
		keyworkMapforToolchain.put(GCC_RZ_TOOLCHAIN_ID , Messages.SmartStatusManager_GCC_RZ_TOOLCHAIN_KEY);


		keyworkMapforDebugTool = new HashMap<String, String>();
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_E1E20_NAME, Messages.SmartStatusManager_RL78_E1E20_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_E2_NAME, Messages.SmartStatusManager_RL78_E2_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_E2LITE_NAME, Messages.SmartStatusManager_RL78_E2LITE_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_EZ_NAME, Messages.SmartStatusManager_RL78_EZ_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_IECUBE_NAME, Messages.SmartStatusManager_RL78_IECUBE_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RL78_SIMULATOR_NAME, Messages.SmartStatusManager_RL78_SIMULATOR_KEY);

		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_E1_NAME, Messages.SmartStatusManager_RX_E1_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_E20_NAME, Messages.SmartStatusManager_RX_E20_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_E2_NAME, Messages.SmartStatusManager_RX_E2_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_E2LITE_NAME, Messages.SmartStatusManager_RX_E2LITE_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_EZ_NAME, Messages.SmartStatusManager_RX_EZ_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_JLINK_NAME, Messages.SmartStatusManager_RX_JLINK_KEY);
		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RX_SIMULATOR_NAME, Messages.SmartStatusManager_RX_SIMULATOR_KEY);

		keyworkMapforDebugTool.put(Messages.SmartStatusManager_ARM_JLINK_NAME, Messages.SmartStatusManager_ARM_JLINK_KEY);

		keyworkMapforDebugTool.put(Messages.SmartStatusManager_RH850_E1_NAME, Messages.SmartStatusManager_RH850_E1_KEY);

	}

	/**
	 * Created lazily by getInstance.
	 */
	private static SmartStatusManager instance =null;

	/**
	 * Constructor for class. Use singleton for this class.
	 */
	public SmartStatusManager() {

		// The one-argument overload registers for several event types; resourceChanged returns
		// early for events that carry no delta.
		if(ResourcesPlugin.getWorkspace() != null)
				ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

		DsfSession.addSessionStartedListener(this);

	}

	/**
	 * Removes the two listeners that the constructor registered.
	 */
	public void dispose() {
		DsfSession.removeSessionStartedListener(this);
		if(ResourcesPlugin.getWorkspace() != null)
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	/**
	 * The first call creates the instance, and creating it registers both listeners.
	 */
	public static SmartStatusManager getInstance() {
		if (instance == null) {
			instance = new SmartStatusManager();
		}
		return instance;
	}

	@Override
	public void sessionStarted(DsfSession session) {
		// The same session reported again does not schedule a second job.
		if(currentSession == session) {
			return;
		}
		currentSession = session;

		// The job reads currentSession when it runs, not when it is created, so a session that
		// starts during the delay replaces the one reported.
		Job ShowContextHelpJob = new Job("Show context help...") {

			@SuppressWarnings({ "restriction", "deprecation" })
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				showContextHelpForDebugtool(currentSession);
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// Background system job, serialized by contextHelpRule, that starts
		// DELAY_TIME_FOR_CONTEXTHELP milliseconds after scheduling.
		ShowContextHelpJob.setPriority(Job.DECORATE);
		ShowContextHelpJob.setRule(contextHelpRule);
		ShowContextHelpJob.setSystem(true);
		ShowContextHelpJob.schedule(DELAY_TIME_FOR_CONTEXTHELP);

	}

	private void showContextHelpForDebugtool(DsfSession session) {

		// The name is empty when any link from the session to the server cannot be resolved, and
		// the map is only consulted for a non-empty name.
		String debugToolName = getDebugToolNameFromSession(session);
		String debugToolKey = "";
		if(!debugToolName.isEmpty()) {
			debugToolKey = keyworkMapforDebugTool.get(debugToolName);
		}

		// The same keyword fills both the title argument and the keyword argument.
		showContextHelp(debugToolKey, debugToolKey);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if ((event == null) || (event.getDelta() == null)) {
			return;
		}

		// Reset for each event so that a project found in an earlier event is not reported again.
		newProject = null;
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {

				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					// Tests the PROJECT bit of the type mask and skips projects that are closed.
					if (((resource.getType() & IResource.PROJECT) != 0) && (resource.getProject().isOpen())) {
						// Matches a project delta that is ADDED and also flagged OPEN in this same
						// change.
						if ((delta.getKind() == IResourceDelta.ADDED) && ((delta.getFlags() & IResourceDelta.OPEN) != 0)) {
							newProject = (IProject) resource;
							// Stops descending into this project. Sibling deltas are still
							// visited, so if several projects match, the last one visited wins.
							return false;
						}
					}

					// Keeps descending, for example from the workspace root into its projects.
					return true;
				}
			});
		} catch (CoreException ex) {
			Activator.logException(ex);
		}

		if (newProject == null) {

			return;
		}

		// Hands the project to the job through a field. Another event that arrives before the job
		// runs overwrites it.
		createdProject = newProject;
		newProject = null;

		// Sends the toolchain and device-group notices first and the project-creation notice after
		// them, then clears createdProject.
		Job showContextHelpJob = new Job("Show context help...") {

			@SuppressWarnings({ "restriction", "deprecation" })
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				showContextHelpForToolchainAndDeviceGroup(createdProject);
				showContextHelpForCreateProject(createdProject);
				createdProject = null;
				return Status.OK_STATUS;
			}
		};

		showContextHelpJob.setPriority(Job.DECORATE);
		showContextHelpJob.setSystem(true);
		showContextHelpJob.setRule(contextHelpRule);
		// Scheduled with no delay, but it still waits for any running job that holds
		// contextHelpRule.
		showContextHelpJob.schedule();


	}
	/**
	 * Sends the toolchain keyword only when a map fragment matches. It sends the device group name
	 * in every case, even when it is empty.
	 */
	private void showContextHelpForToolchainAndDeviceGroup(IProject project) {
		if(project == null) {
			return;
		}
		// Empty or null when there is no build info, no default configuration, or reading the id
		// failed.
		String toolChainId = getToolChainIdFromProject(project);
		String toolChainKey = "";
		if(toolChainId != null) {
			for (Map.Entry<String, String> tcid : keyworkMapforToolchain.entrySet()) {
				// A base id that starts with "com.velrator.cdt.managedbuild.gcc.rx" followed by a
				// suffix still matches the GCC RX entry.
				if(toolChainId.contains(tcid.getKey())) {
					toolChainKey = tcid.getValue();
					break;
				}
			}
		}

		// With no device, the group name stays empty.
		String deviceName = DeviceNameUtils.getProjectDevice(project);
		String deviceGroupName = "";
		if(deviceName != null) {
			deviceGroupName = DeviceNameUtils.getDeviceGroup(deviceName);
		}

		if(!toolChainKey.isEmpty()) {
			showContextHelp(toolChainKey, toolChainKey);
		}
		showContextHelp(deviceGroupName, deviceGroupName);
	}

	/**
	 * Derives the family and a shortened group name from the device group, then sends them
	 * together with the device name.
	 */
	private void showContextHelpForCreateProject(IProject project) {
		if(project == null) {
			return;
		}
		String deviceName = DeviceNameUtils.getProjectDevice(project);
		String groupName = "";
		if(deviceName != null) {
			groupName = DeviceNameUtils.getDeviceGroup(deviceName);
		}

		// Stops when getDeviceGroup gives null, so no project-creation notice is sent.
		if(groupName == null) {
			return;
		}
		String familyName = "";
		// FAMILY_NAME_RX is tested first and keeps the full group name. The other families replace
		// the group with the second token of a split.
		if(groupName.startsWith(FAMILY_NAME_RX)){
			familyName = FAMILY_NAME_RX;
		}else if(groupName.startsWith(FAMILY_NAME_RL78)){
			// Example: "RL78/ABC" gives the group "ABC" and the family FAMILY_NAME_RL78. A name
			// with no "/" is left unchanged.
			String [] groupNameInfo = groupName.split("/");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_RL78;
		}else if(groupName.startsWith(FAMILY_NAME_RZ)){
			String [] groupNameInfo = groupName.split("/");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_RZ;
		}else if(groupName.startsWith(FAMILY_NAME_SYNERGY)) {
			// Splits on a space and keeps only the second token: "Synergy A B" gives "A".
			String [] groupNameInfo = groupName.split(" ");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_SYNERGY;
		}else if(groupName.startsWith(FAMILY_NAME_RH)){
			String [] groupNameInfo = groupName.split(" ");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_RH;
		}

		// When no prefix matches, the family stays empty and the group is passed through
		// unchanged.
		showContextHelp(familyName, groupName, deviceName);
	}

	/**
	 * Returns an empty string for a null project or missing build info, and null when there is no
	 * default configuration or reading the id throws.
	 */
	private String getToolChainIdFromProject(IProject project)
	{
		if(project == null) {
			return "";
		}

		IManagedBuildInfo managedBuildInfo = ManagedBuildManager.getBuildInfo(project);
		if(managedBuildInfo == null) {
			return "";
		}

		IConfiguration config = managedBuildInfo.getDefaultConfiguration();
		String toochainId = null;
		if(config != null) {
			try {
				// Any exception thrown here is logged, and the id stays null.
				toochainId = config.getToolChain().getBaseId();
			} catch (Exception ex) {
				Activator.logException(ex);
			}
		}

		return toochainId;
	}

	/**
	 * Looks up the service on every call and sends nothing when there is no bundle context or no
	 * registered service. The title is the TITLE pattern with old_keyword as argument 0.
	 */
	private void showContextHelp(String old_keyword,String new_keyword) {

		BundleContext ctx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

		if(ctx != null) {

			ServiceReference<INotificationService> sRef = ctx.getServiceReference(INotificationService.class);

			if(sRef != null) {

				INotificationService service = ctx.getService(sRef);

				service.notifyContextHelp(MessageFormat.format(Messages.SmartStatusManager_TITLE, old_keyword), null, new_keyword);
			}
		}
	}

	/**
	 * Uses the same service lookup, and adds the fixed tag "CreateProject" as the fourth argument.
	 */
	private void showContextHelp(String familyName,String groupName,String deviceName) {

		BundleContext ctx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

		if(ctx != null) {

			ServiceReference<INotificationService> sRef = ctx.getServiceReference(INotificationService.class);

			if(sRef != null) {

				INotificationService service = ctx.getService(sRef);

				service.notifyContextHelp(familyName, groupName, deviceName, "CreateProject");
			}
		}
	}

	/**
	 * Follows the chain session, ILaunch adapter, launch configuration, jtagDeviceId attribute,
	 * GDB server contribution, server name. It returns an empty string as soon as a link is
	 * missing.
	 */
	public String getDebugToolNameFromSession(DsfSession session) {
		if(session == null) {
			return "";
		}

		ILaunch launch = (ILaunch)session.getModelAdapter(ILaunch.class);
		if(launch == null) {
			return "";
		}

		ILaunchConfiguration config = launch.getLaunchConfiguration();
		if(config == null) {
			return "";
		}

		String debugToolID = "";
		try {
			// A failed read is logged, and lookup continues with an empty id.
			debugToolID =  config.getAttribute("com.velrator.cdt.core.jtagDeviceId", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException ex) {
			Activator.logException(ex);
		}
		GDBServerContribution gdbServer = GDBServerContributionFactory.getInstance().getGDBServerContribution(debugToolID);
		String debugToolName = "";
		if(gdbServer != null) {
			debugToolName = gdbServer.getServerName();
		}

		return debugToolName;

	}
}

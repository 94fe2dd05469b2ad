/*
 * Measures how long code runs under each selected build configuration of the current project. For
 * each configuration it finds the built binary, copies a base launch configuration so that it
 * points at that binary, and starts a debug session. It then sets temporary address breakpoints at
 * a start and an end address, turns profiling on between them, and reads per-function execution
 * data from the session's analysis service. The singleton listens for DSF session events:
 * sessionStarted records the newest session id and sessionEnded sets isTerminated, and the
 * measuring thread polls both every 200 ms. Enabled workspace breakpoints are disabled for the
 * whole run and re-enabled afterwards. Results go to TimeMeasurementDataManager and are analyzed
 * once every configuration has run.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.cdt.debug.adm.FunctionProfileData;
import com.velrator.cdt.debug.adm.IAnalysis;
import com.velrator.cdt.debug.adm.IFunctionProfileData;
import com.velrator.cdt.debug.adm.NotReadyException;
import com.velrator.cdt.debug.adm.TargetTimeoutException;
import com.velrator.cdt.debug.adm.services.IAdmAnalysisService;
import com.velrator.cdt.dsf.gdb.service.DisassemblyServiceExecutor;
import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.ConfigurationTimeMeasurementData;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataManager;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataNode;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementSettings;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.elf.parser.GNUElfParser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Singleton that is also a DSF session listener; the constructor registers both listeners and
 * dispose removes them and drops the instance, so a later getInstance registers them again.
 */
public class TimeMeasurementController implements DsfSession.SessionStartedListener, DsfSession.SessionEndedListener {
	private static final String ATTR_LAUNCH_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	/**
	 * Set to false on every copied launch configuration, so the session does not stop at a start
	 * symbol by itself and only the measurement breakpoints stop it.
	 */
	private static final String ATTR_SET_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.setStopAt"; //$NON-NLS-1$
	/**
	 * Compared, ignoring case, with the status string from getDebugSessionStatus to tell whether
	 * the new session has already ended.
	 */
	private static final String DEBUG_TERMINATED = "Terminated"; //$NON-NLS-1$
	private static final String DEBUG_ACTION = "debug"; //$NON-NLS-1$
	/**
	 * Base name for the copied launch configurations; the launch manager makes it unique, and
	 * postMeasurement deletes each copy when its run ends.
	 */
	private static final String LAUNCH_CONFIGURATION_NAME = "OptimizeAssistant_LaunchConfig"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/*
	 * Measurement Status
	 */
	private enum MeasurementStatus {
		/**
		 * OK means one configuration was measured; CANCEL means the user cancelled; ERROR means
		 * only this configuration failed and the loop goes on; ERROR_ALL means no session could be
		 * run, so the loop stops and every checked configuration is reported.
		 */
		OK, CANCEL, ERROR, ERROR_ALL
	};

	private static TimeMeasurementController instance;
	/**
	 * Comma-separated names of the configurations that failed, for example "Debug, Release"; it is
	 * reset at the start of a run and on cancel, and read through getErrorMessage.
	 */
	private String errorMessageString = ""; //$NON-NLS-1$
	/**
	 * Volatile because the DSF listener callbacks write it on other threads while the measuring
	 * thread polls it in its wait loops.
	 */
	private volatile boolean isTerminated = false;
	/**
	 * Id of the most recently started DSF session; an empty string means no session has started
	 * since internalMeasureExecutionTime last reset it.
	 */
	private volatile String currentSessionID = ""; //$NON-NLS-1$
	private static final String HEXADECIMAL_PREFIX = "0x"; //$NON-NLS-1$
	/**
	 * Radix 16, used both to parse address strings into BigInteger and to format them back.
	 */
	private static final int HEXADECIMAL_INDEX = 16;

	@Override
	public void sessionEnded(DsfSession session) {
		// Ends of other sessions are ignored, so only the session launched for the current
		// measurement can release the wait after terminate.
		if (session.getId().equalsIgnoreCase(currentSessionID)) {
			isTerminated = true;
		}
	}

	@Override
	public void sessionStarted(DsfSession session) {
		// Every session start overwrites the id, so the last session started is taken to be the
		// one launched by buildAndLaunch.
		currentSessionID = session.getId();
	}

	private TimeMeasurementController() {
		DsfSession.addSessionStartedListener(this);
		DsfSession.addSessionEndedListener(this);
	}

	/**
	 * Creates the singleton on first use; after dispose a new instance is built and registers its
	 * listeners again.
	 */
	public static TimeMeasurementController getInstance() {
		if (instance == null) {
			instance = new TimeMeasurementController();
		}
		return instance;
	}

	/**
	 * Runs internalMeasureExecutionTime for each configuration in checkedConfigs in order, with
	 * one progress unit each, then analyzes the collected data unless cancelled. The list passed
	 * in is changed in place: a base configuration that was not checked is inserted at its front.
	 */
	public void measureExecutionTime(IProgressMonitor monitor, String baseConfigID, List<ICConfigurationDescription> checkedConfigs) {
		// Nothing is measured and the monitor is never started when no optimized settings exist.
		if (SmartOptimizerController.getInstance().getOptimizedSettings() == null)
			return;// no build/no debug

		ICConfigurationDescription baseConfig = null;
		List<IBreakpoint> systemBreakpoint = new ArrayList<IBreakpoint>();

		// base configuration is among the checked configurations
		if (baseConfigID != null) {
			for (ICConfigurationDescription config : checkedConfigs) {
				if (config.getId().equals(baseConfigID)) {
					baseConfig = config;
					break;
				}
			}
		}

		// otherwise look it up in all configurations and put it first
		SmartOptimizerController controller = SmartOptimizerController.getInstance();
		IProject prj = controller.getCurrentProject();
		// When the base was not among the checked ones, every project configuration whose id
		// matches is put at index 0, so the base is measured first; a null baseConfigID matches
		// nothing, because equalsIgnoreCase(null) is false.
		if (baseConfig == null) {
			List<ICConfigurationDescription> allConfigs = controller.getAllConfigurations(prj);
			for (ICConfigurationDescription config : allConfigs) {
				if (config.getId().equalsIgnoreCase(baseConfigID)) {
					baseConfig = config;
					checkedConfigs.add(0, baseConfig);
				}
			}
		}

		// Total work is the list size after any insertion; two checked configurations plus an
		// inserted base give 3 units.
		monitor.beginTask("Time Measurement feature", checkedConfigs.size()); //$NON-NLS-1$

		// get base launch configuration
		String selectedBaseDebugConfig = TimeMeasurementSettings.getInstance().getSelectedBaseDebugConfig();
		ILaunchConfiguration launchConfig = null;
		// The base launch configuration is matched by name, ignoring case. If none matches,
		// launchConfig stays null, and the first configuration whose binary is found returns
		// ERROR_ALL and ends the loop.
		ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
		if (lm != null) {
			try {
				ILaunchConfiguration[] launchConfigs = lm.getLaunchConfigurations();
				for (ILaunchConfiguration launch : launchConfigs) {
					if (launch.getName().equalsIgnoreCase(selectedBaseDebugConfig)) {
						launchConfig = launch;
						break;
					}
				}
			} catch (CoreException e) {
				Activator.logException("Error when getting launch configuration", e); //$NON-NLS-1$
			}
		}

		// 1. Get execution time with each configuration
		setEnabledAllSystemBreakpoints(systemBreakpoint, false);
		TimeMeasurementDataManager.getInstance().clearAllData();
		clearErrorMessage();
		for (ICConfigurationDescription buildConfigDescription : checkedConfigs) {
			monitor.subTask("Measuring execution time: " + buildConfigDescription.getName()); //$NON-NLS-1$
			MeasurementStatus measurementStatus = internalMeasureExecutionTime(monitor, prj, buildConfigDescription, launchConfig);
			// ERROR_ALL drops any names gathered so far and lists every checked configuration
			// instead, for example "A, B, C", then stops measuring.
			if (measurementStatus == MeasurementStatus.ERROR_ALL) {
				clearErrorMessage();
				for(ICConfigurationDescription config : checkedConfigs){
					if(errorMessageString.isEmpty()){
						errorMessageString = config.getName();
					}
					else{
						errorMessageString = errorMessageString + ", " + config.getName(); //$NON-NLS-1$
					}
				}		
				break;
			}			
			else if (measurementStatus == MeasurementStatus.ERROR) {
				// ERROR adds only this configuration's name, with ", " between entries.
				if(errorMessageString.isEmpty()){
					errorMessageString = buildConfigDescription.getName();
				}
				else{
					errorMessageString = errorMessageString + ", " + buildConfigDescription.getName(); //$NON-NLS-1$
				}
			}
			monitor.worked(1);
			// Cancel is checked after each configuration; data and errors gathered so far are
			// thrown away, so a cancelled run leaves no partial result.
			if (monitor.isCanceled()) {
				TimeMeasurementDataManager.getInstance().clearAllData();
				clearErrorMessage();
				break;
			}
		}
		
		// 2. Analyze
		if (!monitor.isCanceled()) {
			// Analysis gets the whole checked list, including configurations that failed or
			// produced no data.
			TimeMeasurementDataManager.getInstance().analyzeTimeMeasurementData(checkedConfigs);
		}
		setEnabledAllSystemBreakpoints(systemBreakpoint, true);
		monitor.done();
	}

	/**
	 * Get error message when Time Measurement
	 * 
	 * @return
	 */
	public String getErrorMessage() {
		return errorMessageString;
	}

	/**
	 * Clear error message when start measurement
	 */
	public void clearErrorMessage() {
		errorMessageString = ""; //$NON-NLS-1$
	}

	/**
	 * Measures one configuration: find the binary, copy the launch configuration, build and
	 * launch, set breakpoints, wait for the start stop, enable profiling, wait for the end stop,
	 * read the data, terminate. Every path after the binary is found goes through postMeasurement,
	 * so breakpoints and the copied launch configuration do not outlive the call.
	 */
	private MeasurementStatus internalMeasureExecutionTime(IProgressMonitor monitor, IProject prj, ICConfigurationDescription buildConfigDescription,
			ILaunchConfiguration launchConfig) {
		final ILaunchConfiguration currentLaunchConfig;
		List<String> breakpoints = new ArrayList<String>();
		OAIntegrationServerDsfGdb obj = null;
		// Resets the state shared with the listeners before launching, so values left by an
		// earlier session cannot pass the checks below.
		isTerminated = false;
		currentSessionID = ""; // Initial empty //$NON-NLS-1$
		// Poll interval shared by the three wait loops below.
		long sleepIntervalTime = 200; // Time sleep for isTerminated variable: 200ms

		// get binary object
		IConfiguration buildConfig = ManagedBuildManager.getConfigurationForDescription(buildConfigDescription);
		IBinary bin = null;
		try {
			bin = getBinary(prj, buildConfig);
		} catch (CModelException e) {
			Activator.logException("Error when getting binary file", e); //$NON-NLS-1$
			return MeasurementStatus.ERROR;
		}
		// Without a binary there is nothing to launch, so only this configuration fails.
		if (bin == null) {
			return MeasurementStatus.ERROR;
		}
		// 3. Create launch configuration to debug
		currentLaunchConfig = launchConfig == null ? null : createConfiguration(launchConfig, bin);

		try {
			if (currentLaunchConfig != null) {
				// 4. Debug
				DebugUITools.buildAndLaunch(currentLaunchConfig, DEBUG_ACTION, new NullProgressMonitor());

				// Depends on sessionStarted having fired during buildAndLaunch; if the id is still
				// empty, no session was seen and the whole run is reported as ERROR_ALL.
				if (currentSessionID.isEmpty()) {
					// postMeasurement
					postMeasurement(obj, breakpoints, currentLaunchConfig);
					return MeasurementStatus.ERROR_ALL;
				}
				// 4.1. Start
				obj = new OAIntegrationServerDsfGdb();
				// Continues only if the session is still alive according to both the listener flag
				// and the status reported for it.
				if (!isTerminated && !obj.getDebugSessionStatus(currentSessionID).equalsIgnoreCase(DEBUG_TERMINATED)) {
					String startAddress = TimeMeasurementSettings.getInstance().getStartAddress(currentSessionID, buildConfigDescription);
					String endAddress = TimeMeasurementSettings.getInstance().getEndAddress(currentSessionID, buildConfigDescription);
					// When measuring by function, stop at the last instruction of the range
					if (TimeMeasurementSettings.getInstance().isByFunction()) {
						// If disassembly yields no instructions or fails,
						// getLastInstructionAddress returns the original end address unchanged.
						endAddress = getLastInstructionAddress(currentSessionID, startAddress, endAddress);
					}
					// The check short-circuits, so the end breakpoint is not tried when the start
					// one fails. Addresses must be bare hex digits, because a "0x" prefix makes
					// the BigInteger parse fail and the call return false.
					if (!addTemporaryBreakpoint(obj, breakpoints, startAddress) || !addTemporaryBreakpoint(obj, breakpoints, endAddress)) {
						obj.terminateDebugSession(currentSessionID);
						postMeasurement(obj, breakpoints, currentLaunchConfig);
						return MeasurementStatus.ERROR;
					}

					// resume debug session
					obj.resumeDebugSession(currentSessionID);
					// 4.2. Stop at start breakpoint
					while (true) {
						// check exit measurement time
						if (monitor.isCanceled()) {
							// On cancel the session is terminated without waiting for it to end;
							// measureExecutionTime then sees the cancel and clears all data.
							monitor.done();
							obj.terminateDebugSession(currentSessionID);
							postMeasurement(obj, breakpoints, currentLaunchConfig);
							return MeasurementStatus.CANCEL;
						}
						// The first suspension after resuming is taken as the hit on the start
						// breakpoint; profiling is switched on there before resuming toward the
						// end address.
						if (obj.isDebugSessionSuspended(currentSessionID)) {
							// 4.3. Resume at the start breakpoint						
							setEnableProfileFeature(currentSessionID, true);
							obj.resumeDebugSession(currentSessionID);
							// 4.4. Stop at stop breakpoint
							while (true) {
								// check exit measurement time
								if (monitor.isCanceled()) {
									monitor.done();
									obj.terminateDebugSession(currentSessionID);
									postMeasurement(obj, breakpoints, currentLaunchConfig);
									return MeasurementStatus.CANCEL;
								}
								// The next suspension is taken as the hit on the end breakpoint,
								// where the profile data is read.
								if (obj.isDebugSessionSuspended(currentSessionID)) {					
									// 4.5. Get data at stop breakpoint
									int getDataStatus = getMeasurementData(monitor, buildConfigDescription.getId());

									// 8: data collection was cancelled
									if (getDataStatus == 8) {
										// A status of 8 comes only from getMeasurementData seeing
										// the monitor cancelled part-way through its function
										// loop.
										monitor.done();
										obj.terminateDebugSession(currentSessionID);
										postMeasurement(obj, breakpoints, currentLaunchConfig);
										return MeasurementStatus.CANCEL;
									} else {
										// Disable Profile after getting data
										setEnableProfileFeature(currentSessionID, false);
										// Profiling is already off here; after terminating, the
										// loop below waits until sessionEnded flips isTerminated
										// for this session, so the launch configuration is deleted
										// only after its session has gone.
										obj.terminateDebugSession(currentSessionID);
										while (!isTerminated) {
											Thread.sleep(sleepIntervalTime);
										}
										postMeasurement(obj, breakpoints, currentLaunchConfig);
										return MeasurementStatus.OK;
									}
								} else {
									// Sleep 200ms before get status
									Thread.sleep(sleepIntervalTime);
								}
							}
						}else{
							// Sleep 200ms before get status
							Thread.sleep(sleepIntervalTime);
						}
					}		
				} else {
					postMeasurement(obj, breakpoints, currentLaunchConfig);
					return MeasurementStatus.ERROR_ALL;
				}
			} else {
				postMeasurement(obj, breakpoints, currentLaunchConfig);
				return MeasurementStatus.ERROR_ALL;
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, cleans up and fails only this
			// configuration, so the outer loop moves on to the next one.
			postMeasurement(obj, breakpoints, currentLaunchConfig);
			Activator.logException("Failed to measure performance", e); //$NON-NLS-1$
			return MeasurementStatus.ERROR;
		}
	}

	/**
	 * Gets the analysis service, builds the function list from the ELF symbols, uploads it, and
	 * reads back the functions that ran; their average times are stored under this configuration
	 * id. Returns 8 if cancelled inside the loop, otherwise 0, even when no function ran, in which
	 * case nothing is stored.
	 */
	private int getMeasurementData(IProgressMonitor monitor, String buildConfigID) {
		final IAnalysis analysis = getAnalysisFromNonDSFThread(currentSessionID);
		final List<IFunctionProfileData> functionsList = getFunctionsFromBinary(analysis, currentSessionID);

		// The list is uploaded before the read below, which asks the service about the same
		// entries.
		sendFunctionsToGDBServer(analysis, functionsList);
		// Gets list of functions from GDB Server (which were executed)
		List<IFunctionProfileData> executedFunctionsList = getExecutionDataFromGDBServer(analysis, functionsList);
		// 5. Set data
		if (executedFunctionsList != null && executedFunctionsList.size() > 0) {

			// Group execution data (average execution time) by configuration ID and then function name
			ConfigurationTimeMeasurementData ctmData = new ConfigurationTimeMeasurementData(buildConfigID);
			for (IFunctionProfileData function : executedFunctionsList) {
				if (monitor.isCanceled()) {
					// On cancel ctmData has not been added to the manager yet, so its partial
					// contents are discarded.
					return 8;
				}
				// Removes a leading underscore only: "_main" becomes "main", "get_value" stays.
				String functionName = function.getName().replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ctmData.addTimeMeasurementData(new TimeMeasurementDataNode(functionName, function.getAverageExecutionTime()));
				// Executed function names build up across all measured configurations until
				// clearAllData is called.
				TimeMeasurementDataManager.getInstance().addExecutedFunctionName(functionName);
			}
			TimeMeasurementDataManager.getInstance().addConfigurationTimeMeasurementData(ctmData);
		}

		return 0;
	}

	/**
	 * Sends the functions in chunks of 100: with 250 functions the chunks are [0,100), [100,200)
	 * and [200,250). Nothing is sent for a null analysis; a timeout is logged and any other
	 * Throwable is printed, and both stop the remaining chunks.
	 */
	private void sendFunctionsToGDBServer(IAnalysis analysis, List<IFunctionProfileData> functionsList) {
		try {

			if (analysis == null) {
				return;
			}
			final int limit = 100;
			int start = 0;
			int sizeOfFunctions = functionsList.size();

			// send the functions in chunks of 'limit' entries
			while (start < sizeOfFunctions) {
				int begin = start;
				int end = begin + limit;
				// Clamps the last chunk to the list size; with 250 entries the third chunk ends at
				// 250, not 300.
				end = Math.min(sizeOfFunctions, end);
				List<IFunctionProfileData> tempList = getTempData(functionsList, begin, end);
				if (tempList != null && tempList.size() > 0) {
					analysis.setFunctions(tempList);
				}
				start += limit;
			}
		} catch (TargetTimeoutException e) {
			Activator.logException("Error when sending function to server", e); //$NON-NLS-1$
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the service's list with clearFunctions(true), then asks it about each uploaded
	 * function and keeps only those with an execution count above zero. Entries the service
	 * returns as null are skipped. Returns null only for a null input list; after a timeout or
	 * not-ready error it returns whatever it had gathered.
	 */
	private List<IFunctionProfileData> getExecutionDataFromGDBServer(IAnalysis analysis, List<IFunctionProfileData> functionList) {
		// Get collected data from GDB Server
		List<IFunctionProfileData> executedFunctionsList = new ArrayList<IFunctionProfileData>();
		try {
			analysis.clearFunctions(true);
			if (functionList == null) {
				return null;
			}
			// keep only the functions which were executed
			for (IFunctionProfileData function : functionList) {
				if (analysis != null) {
					function = analysis.getFunction(function);
					if (function == null) {
						continue;
					}
					String functionStartAddress = function.getStartAddress();
					String functionEndAddress = function.getEndAddress();

					// Keeps the text after the first 'x', so "0x1a2b" becomes "1a2b"; an address
					// with no 'x' stays whole, because indexOf returns -1 and the substring starts
					// at 0.
					function.setStartAddress(functionStartAddress.substring(functionStartAddress.indexOf('x') + 1, functionStartAddress.length()));
					function.setEndAddress(functionEndAddress.substring(functionEndAddress.indexOf('x') + 1, functionEndAddress.length()));
				} else {
					continue;
				}
				if (function.getExecutionCount() > 0) {
					executedFunctionsList.add(function);
				}
			}
		} catch (TargetTimeoutException e) {
			Activator.logException("Error when getting functions from server", e); //$NON-NLS-1$
		} catch (NotReadyException e) {
			Activator.logException("Error when getting functions from server", e); //$NON-NLS-1$
		}
		return executedFunctionsList;
	}

	/**
	 * Copies the entries at indices startIndex up to, but not including, endIndex into a new list.
	 */
	private List<IFunctionProfileData> getTempData(List<IFunctionProfileData> functionsList, int startIndex, int endIndex) {
		List<IFunctionProfileData> tempList = new ArrayList<IFunctionProfileData>();
		for (int i = startIndex; i < endIndex; i++) {
			tempList.add(functionsList.get(i));
		}
		return tempList;
	}

	/**
	 * Copies the base working copy under a generated unique name, points the image and symbols
	 * file attributes at the binary through a workspace_loc variable, sets the program name and
	 * turns off stop-at. For project "demo" and image "Debug/demo.x" the value is
	 * "${workspace_loc:/demo/Debug/demo.x}" where File.separator is "/". The copy is saved only if
	 * the clock check passes; otherwise it returns null.
	 */
	private ILaunchConfiguration createConfiguration(ILaunchConfiguration referLaunchConfig, IBinary bin) {
		ILaunchConfiguration config = null;
		try {
			ILaunchConfigurationWorkingCopy referWc = referLaunchConfig.getWorkingCopy();
			ILaunchConfigurationWorkingCopy wc = referWc.copy(DebugPlugin.getDefault().getLaunchManager()
					.generateLaunchConfigurationName(LAUNCH_CONFIGURATION_NAME));

			// Path of the binary relative to its project, used both inside the variable and as the
			// program name.
			String imageName = bin.getResource().getProjectRelativePath().toString();
			String projectName = bin.getCProject().getElementName();
			wc.setAttribute("com.velrator.cdt.core.imageFileName", "${workspace_loc:/" + projectName + File.separator + imageName + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", "${workspace_loc:/" + projectName + File.separator + imageName + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			wc.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", "${workspace_loc:/" + projectName + File.separator + imageName + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			wc.setAttribute(ATTR_LAUNCH_PROGRAM_NAME, imageName);
			wc.setAttribute(ATTR_SET_STOP_AT, false);

			if (isClockFrequencyValid(wc)) {
				config = wc.doSave();
			} else {
				config = null;
			}
		} catch (CoreException e) {
			Activator.logException("Error when creating launch configuration", e); //$NON-NLS-1$
			config = null;
		}
		return config;
	}

	/**
	 * Returns false for a null working copy. When the IO map attribute contains the device name
	 * checked here, the second whitespace-separated token of the server parameters picks which
	 * timer clock attribute must lie between 1,000 and 999,999,000 Hz inclusive. A missing
	 * attribute reads as 0 and fails. Other probes, other devices, or a CoreException count as
	 * valid; fewer than two tokens count as invalid.
	 */
	private boolean isClockFrequencyValid(ILaunchConfigurationWorkingCopy wc) {
		boolean result = false;
		if (wc != null) {
			final String E20TimerClock = "com.velrator.hardwaredebug.e20.timer_clock"; //$NON-NLS-1$
			final String E1_JLinkTimerClock = "com.velrator.hardwaredebug.e1.timer_clock"; //$NON-NLS-1$
			final int myMinClockFrequency_Hz = 1000; //1 KHz
			// 999999 * 1000 = 999,999,000, which still fits in an int.
			final int myMaxClockFrequency_Hz = 999999 * 1000; //999999 KHz
			try {
				boolean isRX71M = wc.getAttribute("com.velrator.cdt.launch.dsf.IO_MAP", EMPTY_STRING) //$NON-NLS-1$
						.contains("RX71M"); //$NON-NLS-1$
				if (isRX71M) {
					String serverParam = wc.getAttribute("com.velrator.cdt.core.serverParam", EMPTY_STRING); //$NON-NLS-1$
					// Splits on runs of whitespace, so "-a PROBE -b" yields "PROBE" at index 1.
					String[] params = serverParam.split("\\s+"); //$NON-NLS-1$
					if (params.length > 1) {
						// If debugging with E1 or SEGGERJLINKRX then check clock frequency is valid or not
						if (params[1].equalsIgnoreCase("E1") || params[1].equalsIgnoreCase("SEGGERJLINKRX")) { //$NON-NLS-1$ //$NON-NLS-2$
							int clockFrequency = wc.getAttribute(E1_JLinkTimerClock, 0);
							if (myMinClockFrequency_Hz <= clockFrequency && clockFrequency <= myMaxClockFrequency_Hz) {
								result = true;
							}
							// If debugging with E20 then check its own clock frequency
						} else if (params[1].equalsIgnoreCase("E20")) { //$NON-NLS-1$
							int clockFrequency = wc.getAttribute(E20TimerClock, 0);
							if (myMinClockFrequency_Hz <= clockFrequency && clockFrequency <= myMaxClockFrequency_Hz) {
								result = true;
							}
						} else {
							result = true;
						}
					}
				} else {
					result = true;
				}
			} catch (CoreException e) {
				// Something went wrong, assume clock frequency is valid
				result = true;
			}
		}

		return result;
	}

	/**
	 * Gathers the project's binaries whose path, made relative to the project, begins with one of
	 * the configuration's output directory paths, then returns the first one with extension "x",
	 * or else the first one gathered. For output directory "Debug", a binary at
	 * "/demo/Debug/demo.x" becomes "Debug/demo.x" and matches. Returns null when there is no C
	 * project, no binaries, or no match.
	 */
	private IBinary getBinary(IProject prj, IConfiguration cfg) throws CModelException {
		List<IBinary> list = new ArrayList<IBinary>();
		IWorkspaceRoot root = prj.getWorkspace().getRoot(); // Eclipse Workspace
		ICModel model = CoreModel.create(root);
		ICProject cprj = model.getCProject(prj.getName());
		if (cprj == null)
			return null;

		IBinaryContainer bc = cprj.getBinaryContainer();
		IBinary[] binaries = bc.getBinaries();

		if (bc == null || binaries.length == 0) {
			return null;
		}

		// collect the binaries located in the configuration's output directories
		for (int i = 0; i < binaries.length; i++) {
			IBinary bin = binaries[i];

			IPath prjPath = cprj.getPath();
			ICOutputEntry[] outputDirectories = cfg.getBuildData().getOutputDirectories();
			for (int j = 0; j < outputDirectories.length; j++) {
				IPath cfgPath = outputDirectories[j].getFullPath();
				IPath binPath = bin.getResource().getFullPath().makeRelativeTo(prjPath);
				if (cfgPath.isPrefixOf(binPath)) {
					list.add(binaries[i]);
				}
			}
		}

		// prefer a binary of "x" type
		if (list.size() >= 1) {
			for (int i = 0; i < list.size(); i++) {
				IPath path = list.get(i).getPath();
				if (path != null) {
					String extension = path.getFileExtension();
					if (extension != null && extension.equals("x")) { //$NON-NLS-1$
						return list.get(i);
					}
				}
			}
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Switches profiling on or off through the session's analysis service; does nothing if the
	 * service cannot be found, and only logs a timeout.
	 */
	private void setEnableProfileFeature(String debugSessionId, boolean enabled) {
		IAnalysis analysis = getAnalysisFromNonDSFThread(debugSessionId);
		try {
			if (analysis != null) {
				analysis.profileEnable(enabled);
			}
		} catch (TargetTimeoutException e) {
			Activator.logException("Error when set enable GDB Profile", e); //$NON-NLS-1$
		}
	}

	/**
	 * Fetches the analysis service for a session by running a Query on the session's DSF executor
	 * and blocking until it finishes, so it must not be called on that executor's own thread. A
	 * null id falls back to the first active session. Returns null when there is no session or
	 * executor, the service is missing, or the query fails.
	 */
	private IAnalysis getAnalysisFromNonDSFThread(String currentSessionId) {
		DsfServicesTracker tracker = null;
		DsfSession session = null;
		// get session id
		if (currentSessionId == null) {
			DsfSession[] sessions = DsfSession.getActiveSessions();
			if (sessions.length > 0)
				currentSessionId = sessions[0].getId();
		}

		if (currentSessionId != null) {
			// get service tracker
			tracker = new DsfServicesTracker(Activator.getBundleContext(), currentSessionId);
			session = DsfSession.getSession(currentSessionId);
		}

		if (tracker != null && session != null) {
			final DsfServicesTracker fTracker = tracker;

			Query<IAdmAnalysisService> getServiceQuery = new Query<IAdmAnalysisService>() {
				@Override
				protected void execute(DataRequestMonitor<IAdmAnalysisService> rm) {

					IAdmAnalysisService service = fTracker.getService(IAdmAnalysisService.class);
					if (service != null) {
						rm.setData(service);
					} else {
						rm.setData(null);
					}
					// The request monitor must be completed even when the service is missing, or
					// get() in the caller would never return.
					rm.done();

				}
			}; // getServiceQuery

			DsfExecutor executor = session.getExecutor();
			if (executor != null) {

				executor.submit(getServiceQuery);

				IAdmAnalysisService service = null;
				try {
					service = getServiceQuery.get();
				} catch (InterruptedException e) {
					Activator.logException("Error when getting Analysis", e); //$NON-NLS-1$
				} catch (ExecutionException e) {
					Activator.logException("Error when getting Analysis", e); //$NON-NLS-1$
				}
				if (service != null) {
					return service.getInterface(null);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Clears the service's function list with clearFunctions(false), then creates one entry for
	 * each FUNCTION symbol in the session's symbols file. The start is the symbol's hex address
	 * and the end is start + size - 1: address 0x1000 with size 0x20 gives end "0x101f". Symbols
	 * without a source file get an empty path and name.
	 */
	private List<IFunctionProfileData> getFunctionsFromBinary(IAnalysis analysis, String sessionID) {
		List<IFunctionProfileData> functionsList = new ArrayList<IFunctionProfileData>();
		try {
			analysis.clearFunctions(false);
		} catch (TargetTimeoutException e) {
			Activator.logException("Error when reading binary file", e); //$NON-NLS-1$
		} catch (NotReadyException e) {
			Activator.logException("Error when reading binary file", e); //$NON-NLS-1$
		}
		IBinaryParser.ISymbol[] symbols = getElf(sessionID).getSymbols();
		String sourceFilePath;
		String sourceFileName;
		for (int i = 0; i < symbols.length; i++) {
			IBinaryParser.ISymbol symbol = symbols[i];
			if (symbol.getType() == IBinaryParser.ISymbol.FUNCTION) {
				if (symbol.getFilename() != null) {
					sourceFilePath = symbol.getFilename().toOSString();
					sourceFileName = symbol.getFilename().lastSegment();
				} else {
					sourceFilePath = ""; //$NON-NLS-1$
					sourceFileName = ""; //$NON-NLS-1$
				}
				functionsList.add(new FunctionProfileData(symbol.getName(), sourceFilePath, sourceFileName,
						symbol.getAddress().toHexAddressString(),
						"0x" + Long.toHexString(symbol.getAddress().getValue().longValue() + (symbol.getSize() - 1)))); //$NON-NLS-1$
			}
		}
		return functionsList;
	}

	/**
	 * Minimal extension reference handed to GNUElfParser; only getExtensionData does any work, and
	 * the other members return null or do nothing.
	 */
	private class GNUToolPathProvider implements ICConfigExtensionReference {
		private ILaunchConfiguration launchConfig;

		public GNUToolPathProvider(ILaunchConfiguration config) {
			launchConfig = config;
		}

		@Override
		public String getExtensionPoint() {
			return null;
		}

		@Override
		public String getID() {
			return null;
		}

		@Override
		public void setExtensionData(String key, String value) throws CoreException {
		}

		@Override
		public ICConfigurationDescription getConfiguration() {
			return null;
		}

		@Override
		public String getExtensionData(String toolName) {
			// Builds the path of a tool that sits beside the launch's GDB: the first
			// space-separated word of the file name has "gdb" replaced by the tool name, so
			// "/tools/bin/xyz-gdb" with "nm" gives "/tools/bin/xyz-nm".
			IPath gdbPath = LaunchUtils.getGDBPath(launchConfig);
			String lastSegment = gdbPath.lastSegment().split(" ")[0].replace("gdb", toolName); //$NON-NLS-1$ //$NON-NLS-2$
			IPath toolPath = gdbPath.removeLastSegments(1).append(lastSegment);
			return toolPath.toString();
		}
	}

	/**
	 * Opens the symbols file of a session's launch with a GNU ELF parser. The project program is
	 * used when the useProjBinaryForSymbols attribute is present and true; otherwise the
	 * symbolsFileName attribute is used after variable substitution. Returns null if reading fails
	 * with a CoreException or IOException.
	 */
	private IBinaryParser.IBinaryObject getElf(String sessionID) {
		IBinaryParser.IBinaryObject binary = null;
		DsfSession session = DsfSession.getSession(sessionID);

		ILaunch launch = (ILaunch) session.getModelAdapter(ILaunch.class);

		ILaunchConfiguration config = launch.getLaunchConfiguration();
		String symbolsFileName = null;
		try {
			if (config.hasAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols") //$NON-NLS-1$
					&& config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true)) { //$NON-NLS-1$
				IPath programFile = CDebugUtils.verifyProgramPath(config);
				if (programFile != null) {
					symbolsFileName = programFile.toOSString();
				}
			} else {
				symbolsFileName = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (symbolsFileName.length() > 0) {
					symbolsFileName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(symbolsFileName);
				} else {
					symbolsFileName = null;
				}
			}
			// Doubles every backslash before the path is built, so "C:\a\b" becomes "C:\\a\\b".
			symbolsFileName = symbolsFileName.replace("\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
			GNUElfParser parser = new GNUElfParser();
			parser.setExtensionReference(new GNUToolPathProvider(config));
			@SuppressWarnings("unused")
			IPath path = CDebugUtils.verifyProgramPath(config);
			path = new Path(symbolsFileName);
			binary = (IBinaryParser.IBinaryObject) parser.getBinary(path);
		} catch (CoreException e) {
			Activator.logException("Eror when getting elf", e); //$NON-NLS-1$
		} catch (IOException e) {
			Activator.logException("Eror when getting elf", e); //$NON-NLS-1$
		}
		return binary;
	}

	/**
	 * Parses the address as bare hex and asks for an address breakpoint there; the address is
	 * recorded only on success, so cleanup removes only breakpoints that were really set. Any
	 * exception, including a parse error, gives false.
	 */
	private boolean addTemporaryBreakpoint(OAIntegrationServerDsfGdb obj, List<String> breakpointList, String address) {
		boolean result = false;
		try {
			BigInteger adr = new BigInteger(address, HEXADECIMAL_INDEX);
			result = obj.addAddressBreakpoint(adr);
			if (result) {
				if (breakpointList == null) {
					breakpointList = new ArrayList<String>();
				}
				breakpointList.add(address);
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Removes every recorded address breakpoint and then empties the list; an exception stops the
	 * remaining removals and is logged. Returns true only when a non-null list was fully
	 * processed.
	 */
	private boolean removeAllTemporaryBreakpoints(OAIntegrationServerDsfGdb obj, List<String> breakpointList) {
		boolean result = false;
		try {
			if (breakpointList != null) {
				for (String breakpoint : breakpointList) {
					BigInteger adr = new BigInteger(breakpoint, HEXADECIMAL_INDEX);
					obj.removeAddressBreakpoint(adr);
				}
				breakpointList.clear();
				breakpointList = null;
				result = true;
			}

		} catch (Exception e) {
			Activator.logException("Error when removing breakpoint", e); //$NON-NLS-1$
			result = false;
		}
		return result;
	}

	/**
	 * With false, each enabled workspace breakpoint is added to systemBreakpoint and disabled;
	 * with true, only the breakpoints in that list are re-enabled and the list is cleared, so
	 * breakpoints that were already disabled stay disabled.
	 */
	private boolean setEnabledAllSystemBreakpoints(List<IBreakpoint> systemBreakpoint, boolean enabled) {
		boolean result = false;
		try {
			if (enabled) {
				if (systemBreakpoint != null) {
					for (IBreakpoint breakpoint : systemBreakpoint) {
						breakpoint.setEnabled(true);
					}
					systemBreakpoint.clear();
					systemBreakpoint = null;
				}
			} else {
				if (DebugPlugin.getDefault().getBreakpointManager() != null) {
					IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
					if (breakpoints != null) {
						for (IBreakpoint breakpoint : breakpoints) {
							if (breakpoint.isEnabled()) {
								systemBreakpoint.add(breakpoint);
								breakpoint.setEnabled(false);
							}
						}
					}
				}
				result = true;
			}

		} catch (Exception e) {
			Activator.logException("Error when setting system breakpoint", e); //$NON-NLS-1$
			result = false;
		}
		return result;
	}

	/**
	 * Cleanup shared by every exit path of a measurement: temporary breakpoints are removed first,
	 * then the copied launch configuration is deleted, and a failed deletion is only logged.
	 */
	private void postMeasurement(OAIntegrationServerDsfGdb obj, List<String> breakpointList, ILaunchConfiguration currentLaunchConfig) {
		// remove breakpoint
		removeAllTemporaryBreakpoints(obj, breakpointList);

		// delete launch configuration
		if (currentLaunchConfig != null) {
			try {
				currentLaunchConfig.delete();
			} catch (CoreException e) {
				Activator.logException("Error when deleteing launch configuration", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Get the address of the last instruction between the start and end addresses
	 * 
	 * @param sessionID
	 * @param startAddress
	 * @param endAddress
	 * @return
	 */
	private String getLastInstructionAddress(final String sessionID, final String startAddress, final String endAddress) {
		// Asks the disassembly service, through the selected debug context, for the instructions
		// between the start and end addresses, and returns the last one's address as lowercase hex
		// with no prefix. With instructions at 0x1000, 0x1004 and 0x100c the result is "100c". If
		// nothing comes back, endAddress is returned as it was given.
		String result = endAddress;
		DsfSession session = DsfSession.getSession(sessionID);
		IDMContext context = SelectedResourceManager.getInstance().getSelectedDebugContext();
		final IDisassembly.IDisassemblyDMContext disassembleContext = DMContexts.getAncestorOfType(context, IDisassembly.IDisassemblyDMContext.class);
		// Every "0x" is removed before parsing, so both prefixed and bare hex strings are
		// accepted.
		final BigInteger startAddr = new BigInteger(startAddress.replace(HEXADECIMAL_PREFIX, EMPTY_STRING), HEXADECIMAL_INDEX);
		final BigInteger endAddr = new BigInteger(endAddress.replace(HEXADECIMAL_PREFIX, EMPTY_STRING), HEXADECIMAL_INDEX);
		Query<IInstruction[]> getInstructionsQuery = new Query<IInstruction[]>() {
			@Override
			protected void execute(DataRequestMonitor<IInstruction[]> drm) {
				DisassemblyServiceExecutor disassemblyServiceExecutor = new DisassemblyServiceExecutor();
				disassemblyServiceExecutor.getInstructionsForAddresses(0, disassembleContext, drm, startAddr, endAddr);
			}
		};
		// The query runs on the session's executor while this thread blocks in get(), so the
		// method must be called from outside that executor.
		session.getExecutor().execute(getInstructionsQuery);
		try {
			IInstruction[] instructions = getInstructionsQuery.get();
			if (instructions != null && instructions.length > 0) {
				result = instructions[instructions.length - 1].getAdress().toString(HEXADECIMAL_INDEX);
			}
		} catch (InterruptedException | ExecutionException e) {
			Activator.logException(e);
		}
		return result;
	}

	/**
	 * Unregisters both listeners and clears the singleton; a later getInstance creates and
	 * registers a new controller.
	 */
	public void dispose() {
		DsfSession.removeSessionStartedListener(this);
		DsfSession.removeSessionEndedListener(this);
		instance = null;
	}

}

/*
 * Drives the private steps of the singleton TimeMeasurementController by reflection. The first
 * test starts an Equinox framework and the plug-in's Activator, opens a DSF session whose ILaunch
 * adapter answers with a proxy launch configuration pointing at a freshly built binary, and
 * registers a fake analysis service for that session. It then checks which functions reach the
 * profiler and which times are stored. The second test runs the measurement on proxy workspace
 * objects and a configuration that has no binary and expects an ERROR result. Each test disposes
 * the controller in finally because the instance is shared.
 */
package com.velrator.tools.optimizationassistant.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

import com.velrator.cdt.debug.adm.IAnalysis;
import com.velrator.cdt.debug.adm.IFunctionProfileData;
import com.velrator.cdt.debug.adm.services.IAdmAnalysisService;
import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataManager;

/**
 * The data step of the time measurement, run the way a debugger runs it: a DSF session started for the
 * launch of the built binary, its analysis service registered as an OSGi service of the session.
 */
class TimeMeasurementControllerTest {
	/**
	 * A new directory per test, holding the binary and the framework's storage.
	 */
	@TempDir
	Path dir;

	/**
	 * A single-threaded executor. It reports every caller as outside its thread.
	 */
	static class Executor extends ScheduledThreadPoolExecutor implements DsfExecutor {
		Executor() {
			super(1);
		}

		@Override
		public boolean isInExecutorThread() {
			return false;
		}
	}

	/** The target's profiler: main ran once for 50, get_value twice for 20 on average, twice never. */
	static class Analysis implements IAnalysis {
		/**
		 * Names passed to setFunctions, in the order they were sent.
		 */
		final List<String> sent = new ArrayList<>();

		/**
		 * Record component names are the interface's getter names, so the accessors implement
		 * IFunctionProfileData; the setters ignore their argument, so a profile never changes.
		 */
		record Profile(String getName, String getStartAddress, String getEndAddress, long getExecutionCount,
				long getAverageExecutionTime) implements IFunctionProfileData {
			public void setStartAddress(String address) {
			}

			public void setEndAddress(String address) {
			}
		}

		public void clearFunctions(boolean keepResults) {
		}

		public void setFunctions(List<IFunctionProfileData> functions) {
			functions.forEach(f -> sent.add(f.getName()));
		}

		public IFunctionProfileData getFunction(IFunctionProfileData f) {
			// main gives count 1 and time 50, and get_value gives count 1 and time 20. twice, or
			// any other name, gives count 0 and time 0.
			long time = Map.of("main", 50L, "get_value", 20L).getOrDefault(f.getName(), 0L);
			return new Profile(f.getName(), f.getStartAddress(), f.getEndAddress(), time == 0 ? 0 : 1, time);
		}

		public void profileEnable(boolean enabled) {
		}
	}

	@Test
	void executedFunctionsOfTheSessionAreStoredForTheConfiguration() throws Exception {
		Path elf = BuildAnalysisTest.build(dir, "-g");
		// Framework storage lives under the test directory, and osgi.clean discards any earlier
		// cache.
		Framework framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage",
				Files.createTempDirectory(dir, "osgi").toString(), "osgi.clean", "true"));
		framework.start();
		// The plug-in's Activator is started on this framework's bundle context before the
		// controller is used.
		new Activator().start(framework.getBundleContext());
		TimeMeasurementController controller = TimeMeasurementController.getInstance();
		try {
			DsfSession session = DsfSession.startSession(new Executor(), "gdb");
			// hasAttribute answers true for every attribute. An attribute read returns the
			// binary's path for PROGRAM_NAME and otherwise the default passed as the second
			// argument.
			ILaunchConfiguration config = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ILaunchConfiguration.class }, (p, m, a) -> m.getName().equals("hasAttribute") ? true
							: a[0].equals("org.eclipse.cdt.launch.PROGRAM_NAME") ? elf.toString() : a[1]);
			// Every ILaunch method returns the configuration proxy above.
			session.registerModelAdapter(ILaunch.class, Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ILaunch.class }, (p, m, a) -> config));
			Analysis analysis = new Analysis();
			Hashtable<String, Object> properties = new Hashtable<>();
			// The session id property ties this registration to the session started above.
			properties.put(IDsfService.PROP_SESSION_ID, session.getId());
			// The service lambda returns the same Analysis whatever it is given, so the test can
			// read what the controller sent.
			framework.getBundleContext().registerService(IAdmAnalysisService.class, context -> analysis, properties);

			Method getMeasurementData = TimeMeasurementController.class.getDeclaredMethod("getMeasurementData", IProgressMonitor.class, String.class);
			getMeasurementData.setAccessible(true);
			// 0 is the expected return of a successful data step for configuration id cfg.debug.
			assertEquals(0, getMeasurementData.invoke(controller, new NullProgressMonitor(), "cfg.debug"));

			// All three functions of the binary are sent to the profiler, twice included, although
			// it reports no run.
			assertEquals(true, analysis.sent.containsAll(List.of("main", "get_value", "twice")));
			// Only functions with a non-zero count are stored, here main with 50 and get_value
			// with 20.
			assertEquals("main=50 get_value=20", String.join(" ", TimeMeasurementDataManager.getInstance()
					.getConfigurationTimeMeasurementData("cfg.debug").getTimeMeasurementData().stream()
					.map(n -> n.getFunctionName() + "=" + n.getExecutionTime()).toList()));
			DsfSession.endSession(session);
		} finally {
			controller.dispose();
			framework.stop();
			// Waits at most ten seconds for the framework to stop.
			framework.waitForStop(10000);
		}
	}

	/** A C project whose configuration has no built binary: that configuration fails, the run goes on. */
	@Test
	void configurationWithoutBinaryIsReportedAsError() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		// A one-element array lets the proxies below refer to the project before it exists,
		// closing the cycle project → workspace → root → project.
		IProject[] project = new IProject[1];
		// Every root method returns the project, so any project lookup yields it.
		IWorkspaceRoot root = (IWorkspaceRoot) Proxy.newProxyInstance(loader, new Class<?>[] { IWorkspaceRoot.class },
				(p, m, a) -> project[0]);
		IWorkspace workspace = (IWorkspace) Proxy.newProxyInstance(loader, new Class<?>[] { IWorkspace.class }, (p, m, a) -> root);
		project[0] = (IProject) Proxy.newProxyInstance(loader, new Class<?>[] { IProject.class },
				(p, m, a) -> switch (m.getName()) {
					case "getWorkspace" -> workspace;
					case "getName" -> "demo";
					case "isOpen", "hasNature" -> true;
					default -> null;
				});
		// Every method of this launch configuration returns null.
		ILaunchConfiguration launch = (ILaunchConfiguration) Proxy.newProxyInstance(loader,
				new Class<?>[] { ILaunchConfiguration.class }, (p, m, a) -> null);
		TimeMeasurementController controller = TimeMeasurementController.getInstance();
		try {
			Method measure = TimeMeasurementController.class.getDeclaredMethod("internalMeasureExecutionTime", IProgressMonitor.class,
					IProject.class, org.eclipse.cdt.core.settings.model.ICConfigurationDescription.class, ILaunchConfiguration.class);
			measure.setAccessible(true);
			// The configuration comes from BuildAnalysisTest's CPROJECT, which has no built
			// binary; the result's string form must be ERROR.
			assertEquals("ERROR", measure.invoke(controller, new NullProgressMonitor(), project[0], BuildAnalysisTest.configuration(), launch).toString());
		} finally {
			controller.dispose();
		}
	}
}

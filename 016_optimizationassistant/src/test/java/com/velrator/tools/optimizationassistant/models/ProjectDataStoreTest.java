/*
 * SmartOptimizerDataManager saves a project's analysis to XML under a location and loads it back,
 * keeping in-memory data unless asked to overwrite. TimeMeasurementDataManager, a shared
 * singleton, fills in -1 for executed functions that a configuration did not measure.
 * FunctionStackSizeComparator orders stack entries in a TreeSet without losing any entry.
 */
package com.velrator.tools.optimizationassistant.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The saved analysis of a project (.settings XML), the time data of a measurement run, the stack size order. */
class ProjectDataStoreTest {
	/**
	 * A fresh settings directory per test, so no saved file leaks from one test to another.
	 */
	@TempDir
	Path settings;

	/**
	 * One configuration, cfg.debug, which is also the base configuration. Times are added as
	 * get_value (20) before main (50).
	 */
	static ProjectData sample(String projectId) {
		ProjectData data = new ProjectData(projectId, "cfg.debug");
		data.setDeviceRomSize(262144);
		ConfigurationData cd = new ConfigurationData("cfg.debug", "Debug", 100);
		cd.setBinaryRomSize(1234);
		cd.addFunction(new FunctionSizeData("main", "../src/main.c", "app.elf", 40));
		cd.addFile(new FileSizeData("../src/main.c", "app.elf", 40));
		cd.addFunctionStack(new FunctionStackSizeData("main", "main.c", 16));
		cd.addTimeMeasurementData(new TimeMeasurementDataNode("get_value", 20));
		cd.addTimeMeasurementData(new TimeMeasurementDataNode("main", 50));
		data.addConfigurationData("cfg.debug", cd);
		return data;
	}

	@Test
	void analysisIsSavedAndRestoredUnderTheProjectId() {
		IPath location = IPath.fromFile(settings.toFile());
		SmartOptimizerDataManager saved = new SmartOptimizerDataManager();
		saved.addProjectData(sample("p1"));
		// Writes the data held for p1 under location.
		saved.saveData(location, "p1");

		SmartOptimizerDataManager restored = new SmartOptimizerDataManager();
		// loadProjectData returns the project id read from the saved file.
		assertEquals("p1", restored.loadProjectData(location, false));
		ProjectData data = restored.getProjectData("p1");
		assertEquals(262144, data.getDeviceRomSize());
		ConfigurationData cd = data.getConfigurationData("cfg.debug");
		assertEquals(1234, cd.getBinaryRomSize());
		assertEquals("main", cd.getLargeSizeFunctions().get(0).getName());
		assertEquals(16, cd.getLargeStackSizeFunctions().get(0).getStackSize());
		List<TimeMeasurementDataNode> times = cd.getTimeMeasurementData();
		// Although get_value was added first, the restored list starts with main (50 before 20).
		assertEquals(List.of("main", "get_value"), times.stream().map(TimeMeasurementDataNode::getFunctionName).toList());
		assertEquals(50, times.get(0).getExecutionTime());
	}

	@Test
	void dataHeldInMemoryIsKeptUnlessOverwriteIsAsked() {
		IPath location = IPath.fromFile(settings.toFile());
		SmartOptimizerDataManager manager = new SmartOptimizerDataManager();
		// no file yet: the location is the key and no data is held
		assertEquals(location.toString(), manager.loadProjectData(location, false));
		assertNull(manager.getProjectData(location.toString()));
		// A null location gives null.
		assertNull(manager.loadProjectData(null, false));

		manager.addProjectData(sample("p1"));
		manager.saveData(location, "p1");
		ProjectData newer = new ProjectData("p1", "cfg.release");
		manager.addProjectData(newer);
		// Without overwrite, the newer data already held for p1 is kept.
		manager.loadProjectData(location, false);
		assertSame(newer, manager.getProjectData("p1"));
		// With overwrite, the saved data replaces it, so the base id is cfg.debug again.
		manager.loadProjectData(location, true);
		assertEquals("cfg.debug", manager.getProjectData("p1").getBaseConfigurationId());
	}

	/**
	 * Every method of this proxy returns id, so the configuration id query answers id.
	 */
	static ICConfigurationDescription config(String id) {
		return (ICConfigurationDescription) Proxy.newProxyInstance(ProjectDataStoreTest.class.getClassLoader(),
				new Class<?>[] { ICConfigurationDescription.class }, (proxy, method, args) -> id);
	}

	@Test
	void functionsNotMeasuredInAConfigurationGetMinusOne() {
		TimeMeasurementDataManager manager = TimeMeasurementDataManager.getInstance();
		// The singleton is shared across tests, so it is cleared before use.
		manager.clearAllData();
		ConfigurationTimeMeasurementData a = new ConfigurationTimeMeasurementData("a");
		a.addTimeMeasurementData(new TimeMeasurementDataNode("main", 50));
		a.addTimeMeasurementData(new TimeMeasurementDataNode("get_value", 20));
		// The executed names decide which functions every configuration is reported for.
		manager.addExecutedFunctionName("main");
		manager.addExecutedFunctionName("get_value");
		manager.addConfigurationTimeMeasurementData(a);
		ConfigurationTimeMeasurementData b = new ConfigurationTimeMeasurementData("b");
		b.addTimeMeasurementData(new TimeMeasurementDataNode("main", 40));
		manager.addConfigurationTimeMeasurementData(b);

		// b lacks get_value and c has no data at all, so each missing entry gets -1.
		manager.analyzeTimeMeasurementData(List.of(config("a"), config("b"), config("c")));
		assertEquals("main=50 get_value=20", text(manager.getConfigurationTimeMeasurementData("a")));
		assertEquals("main=40 get_value=-1", text(manager.getConfigurationTimeMeasurementData("b")));
		assertEquals("main=-1 get_value=-1", text(manager.getConfigurationTimeMeasurementData("c")));
	}

	static String text(ConfigurationTimeMeasurementData data) {
		return String.join(" ", data.getTimeMeasurementData().stream().map(n -> n.getFunctionName() + "=" + n.getExecutionTime()).toList());
	}

	@Test
	void stackEntriesOfEqualSizeAndNameStayApartByObjectFile() {
		// None of the five entries is dropped, although three share name and size. Larger sizes
		// come first. For equal size, f comes before a null name, and the f entries are ordered
		// b.c, a.c and then null.
		TreeSet<FunctionStackSizeData> set = new TreeSet<>(new FunctionStackSizeComparator(true));
		set.add(new FunctionStackSizeData("f", "a.c", 8));
		set.add(new FunctionStackSizeData("f", null, 8));
		set.add(new FunctionStackSizeData("f", "b.c", 8));
		set.add(new FunctionStackSizeData(null, "b.c", 8));
		set.add(new FunctionStackSizeData("g", "a.c", 16));
		assertEquals("g/a.c f/b.c f/a.c f/null null/b.c",
				String.join(" ", set.stream().map(d -> d.getName() + "/" + d.getObjFileName()).toList()));
	}
}

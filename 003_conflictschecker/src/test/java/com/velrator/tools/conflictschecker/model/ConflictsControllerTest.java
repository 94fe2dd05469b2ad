/*
 * Checks the pin and peripheral conflict detection of ConflictsController and the save/load round
 * trip of SerializeData through SessionManager. Each module is built from the model classes with
 * one peripheral, whose pins are fixed to the given ports and which may carry a channel. Results
 * are flattened to "type:moduleA/moduleB:resource" strings so that whole conflict lists can be
 * compared at once.
 */
package com.velrator.tools.conflictschecker.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;
import com.velrator.tools.conflictschecker.utils.SerializeData;
import com.velrator.tools.conflictschecker.utils.SessionManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictsControllerTest {

	// checkConflicts loads and saves the other side through the Eclipse workspace, which a plain JVM
	// does not have, so these tests run the steps it takes in between on a fresh controller:
	// analyzeData, then both checks, and read the conflicts it would pass to the listeners.
	private static ConflictsController fresh() throws Exception {
		// The constructor is private. A new instance per test means conflicts kept from an earlier
		// check are not carried over, except where a test reuses one controller on purpose.
		Constructor<ConflictsController> constructor = ConflictsController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	@SuppressWarnings("unchecked")
	private static List<String> check(ConflictsController controller, boolean isCG, IModuleInfo... modules) throws Exception {
		Method analyze = ConflictsController.class.getDeclaredMethod("analyzeData", List.class, boolean.class);
		analyze.setAccessible(true);
		// isCG tells analyzeData which side the modules belong to;
		// otherSideConflictsAreReportedOnceAndNotKeptAsOwn relies on this.
		analyze.invoke(controller, List.of(modules), isCG);
		// Pin conflicts are checked before peripheral ones, which fixes the order of the lists
		// compared by the tests.
		for (String name : List.of("checkPinConflict", "checkPeripherConflict")) {
			Method step = ConflictsController.class.getDeclaredMethod(name);
			step.setAccessible(true);
			step.invoke(controller);
		}
		Field field = ConflictsController.class.getDeclaredField("conflictsInfos");
		field.setAccessible(true);
		List<String> result = new ArrayList<>();
		// conflictsInfos is read directly after the checks, as the list that would be handed to
		// the listeners.
		for (IConflictsInfo c : (List<IConflictsInfo>) field.get(controller)) {
			result.add(c.getConflictsType() + ":" + c.getConflictsModuleA() + "/" + c.getConflictsModuleB() + ":"
					+ c.getConflictsPinResource() + c.getConflictsPerResource());
		}
		return result;
	}

	private static IModuleInfo module(String name, String peripheral, List<IModulePeripheralChannelInfo> channels,
			String... ports) {
		List<IModulePeripheralPinInfo> pins = new ArrayList<>();
		for (String port : ports) {
			// Each port becomes a FIXED pin named PIN_ plus the port.
			pins.add(new PinInfo("PIN_" + port, ConfigOption.FIXED, port));
		}
		List<IModulePeripheralInfo> peripherals = new ArrayList<>();
		peripherals.add(new PeripheralInfo(peripheral, pins, channels));
		return new ModuleInfo(name, peripherals);
	}

	private static List<IModulePeripheralChannelInfo> channel(String number, ConfigOption option, String port) {
		List<IModulePeripheralPinInfo> pins = new ArrayList<>();
		pins.add(new PinInfo("CH_PIN", option, port));
		List<IModulePeripheralChannelInfo> channels = new ArrayList<>();
		channels.add(new ChannelInfo(number, option, pins));
		return channels;
	}

	@Test
	void portsAndChannelsClaimedTwiceAreConflicts() throws Exception {
		// Both modules claim port P10 and channel 1, giving one pin conflict and one peripheral
		// conflict, each reported as r_irq/r_sci.
		assertEquals(List.of("PIN:r_irq/r_sci:P10", "PERIPHERAL:r_irq/r_sci:1"),
				check(fresh(), false, module("r_sci", "sci", channel("1", ConfigOption.FIXED, "P20"), "P10"),
						module("r_irq", "irq", channel("1", ConfigOption.FIXED, "P21"), "P10")));
	}

	@Test
	void unusedPortsAndChannelsClaimNothingButARepeatInOneModuleDoes() throws Exception {
		// Ports "-" and "Unused", an UNUSED channel and an OPTIONAL channel on "-" claim nothing.
		// r_a listing P30 twice still conflicts with itself, and its UNUSED channel on P30 adds no
		// second conflict.
		assertEquals(List.of("PIN:r_a/r_a:P30"),
				check(fresh(), false, module("r_a", "a", channel("2", ConfigOption.UNUSED, "P30"), "P30", "P30", "-", "Unused"),
						module("r_b", "b", channel("2", ConfigOption.OPTIONAL, "-"), "Unused")));
	}

	@Test
	void otherSideConflictsAreReportedOnceAndNotKeptAsOwn() throws Exception {
		ConflictsController controller = fresh();
		// CG claims P40 twice within its adc peripheral; two conflict-free FIT modules follow.
		assertEquals(List.of("PIN:CG_ADC/CG_ADC:P40"), check(controller, true, module("CG", "adc", null, "P40", "P40")));
		// The FIT check finds no conflict of its own but still reports the CG conflict it was left
		// with.
		assertEquals(List.of("PIN:CG_ADC/CG_ADC:P40"),
				check(controller, false, module("r_a", "a", null, "P50"), module("r_b", "b", null, "P51")));
		// The CG side's next, conflict-free check has nothing left to report.
		assertEquals(List.of(), check(controller, true, module("CG", "adc", null, "P60")));
	}

	@Test
	void claimsRoundTripThroughTheSettingsFile(@TempDir Path dir) {
		SerializeData data = new SerializeData();
		data.fitModuleInfos = List.of(module("r_sci", "sci", channel("1", ConfigOption.FIXED, "P20"), "P10"));
		String file = new File(dir.toFile(), "conflictresources.xml").getPath();
		assertEquals(true, SessionManager.getInstance().save(data, file));

		SerializeData back = SessionManager.getInstance().load(file);
		assertNotNull(back);
		IModulePeripheralInfo peripheral = back.fitModuleInfos.get(0).getPeripheralInfo().get(0);
		assertEquals("P10", peripheral.getPinInfo().get(0).getPinPort());
		assertEquals(ConfigOption.FIXED, peripheral.getChannelInfo().get(0).getChannelOption());
	}
}

package com.velrator.tools.conflictschecker.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;
import com.velrator.tools.conflictschecker.utils.SerializeData;
import com.velrator.tools.conflictschecker.utils.SessionManager;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictsControllerTest {

	private final List<String> received = new ArrayList<>();
	private final IConflictsListener listener = (conflicts, project) -> {
		received.clear();
		for (IConflictsInfo c : conflicts) {
			received.add(project + ":" + c.getConflictsType() + ":" + c.getConflictsModuleA() + "/" + c.getConflictsModuleB()
					+ ":" + c.getConflictsPinResource() + c.getConflictsPerResource());
		}
	};

	@BeforeEach
	void register() {
		ConflictsListener.addListener(listener);
	}

	@AfterEach
	void unregister() {
		ConflictsListener.removeListener(listener);
	}

	private static IModuleInfo module(String name, String peripheral, List<IModulePeripheralChannelInfo> channels,
			String... ports) {
		List<IModulePeripheralPinInfo> pins = new ArrayList<>();
		for (String port : ports) {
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
	void portsAndChannelsClaimedTwiceAreReportedToListeners() {
		List<IModuleInfo> fit = List.of(module("r_sci", "sci", channel("1", ConfigOption.FIXED, "P20"), "P10"),
				module("r_irq", "irq", channel("1", ConfigOption.FIXED, "P21"), "P10"));
		ConflictsController.getInstance().checkConflicts(fit, "p_claims");

		assertEquals(List.of("p_claims:PIN:r_irq/r_sci:P10", "p_claims:PERIPHERAL:r_irq/r_sci:1"), received);
	}

	@Test
	void unusedPortsAndChannelsClaimNothingButARepeatInOneModuleDoes() {
		List<IModuleInfo> fit = List.of(module("r_a", "a", channel("2", ConfigOption.UNUSED, "P30"), "P30", "P30", "-", "Unused"),
				module("r_b", "b", channel("2", ConfigOption.OPTIONAL, "-"), "Unused"));
		ConflictsController.getInstance().checkConflicts(fit, "p_unused");

		assertEquals(List.of("p_unused:PIN:r_a/r_a:P30"), received);
	}

	@Test
	void otherSideConflictsAreReportedOnceAndDroppedOnProjectSwitch() {
		ConflictsController controller = ConflictsController.getInstance();
		// CG claims P40 twice within its adc peripheral; two conflict-free FIT modules follow.
		controller.checkConflicts(List.of(module("CG", "adc", null, "P40", "P40")), "p_side");
		controller.checkConflicts(List.of(module("r_a", "a", null, "P50"), module("r_b", "b", null, "P51")), "p_side");
		assertEquals(List.of("p_side:PIN:CG_ADC/CG_ADC:P40"), received);

		// A FIT conflict of p_side must not follow the CG check of another project.
		controller.checkConflicts(List.of(module("r_a", "a", null, "P50"), module("r_b", "b", null, "P50")), "p_side");
		controller.checkConflicts(List.of(module("CG", "adc", null, "P60")), "p_other");
		assertEquals(List.of(), received);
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

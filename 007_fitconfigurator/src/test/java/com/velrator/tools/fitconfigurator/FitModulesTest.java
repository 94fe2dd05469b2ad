/*
 * Tests reading a folder of FIT module descriptions and MDF files into the configurator's data
 * model, then saving and loading a selection of modules. A pin database for one device is prepared
 * once before all tests, because MDF pin entries are resolved against it. repository() fills a
 * ModuleDatabase through FilterComponent, mdf() reads one module's MDF file into a NodeModel tree,
 * and pin() walks that tree down to a PinInfo. The round-trip test serialises selected modules
 * through SessionManager, then rebuilds NodeModel trees from the loaded ModuleInfo objects to
 * check that a pin choice survives.
 */
package com.velrator.tools.fitconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;
import com.velrator.tools.fitconfigurator.controller.MDFReader;
import com.velrator.tools.fitconfigurator.controller.RefInfoReader;
import com.velrator.tools.fitconfigurator.database.LibInfo;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PinInfo;
import com.velrator.tools.fitconfigurator.model.ModuleDatabase;
import com.velrator.tools.fitconfigurator.settings.SelectedModule;
import com.velrator.tools.fitconfigurator.settings.SerializeData;
import com.velrator.tools.fitconfigurator.settings.SessionManager;
import com.velrator.tools.fitconfigurator.views.FilterComponent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module folder data/FITModules and the PIOR data of the com.velrator.cg stand-in, read the way
 * the view reads them.
 */
class FitModulesTest {

	static final String REPOSITORY = "data/FITModules";
	static final String DEVICE = "R5F52318AxFP";
	/**
	 * Relative paths resolve against the JVM's working directory, so these tests must start in the
	 * module's own folder.
	 */
	static final String PIOR = "../stubs/cg/src/main/resources/CodeGenerator/CommonPart2/Addins/Devices/RX231/DeviceInformations/PIORInformation/PIORInfo_RX231_100pin.xml";

	/** Outside OSGi the com.velrator.cg bundle is missing, so the device's PIOR file is handed in. */
	@BeforeAll
	static void loadPinDatabase() throws Exception {
		// The test requires this call to report false; the private pin document is then filled in
		// by hand below.
		assertFalse(MDFReader.initializePinDatabase(DEVICE));
		// xmlpindoc is private and static, so it is set by reflection with a null target; renaming
		// the field breaks this setup at run time, not at compile time.
		Field doc = MDFReader.class.getDeclaredField("xmlpindoc");
		doc.setAccessible(true);
		doc.set(null, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(PIOR)));
	}

	static ModuleDatabase repository() {
		// FilterComponent is built with a null argument, so loadPkgList must not need it; the
		// result is read from its packageDB field.
		FilterComponent filter = new FilterComponent(null);
		filter.loadPkgList(REPOSITORY);
		return filter.packageDB;
	}

	static NodeModel mdf(String module) {
		// Module files are named <module>_v1.00.mdf, so this helper can only read version 1.00.
		return MDFReader.readMDFXmlFile(module, REPOSITORY + "/" + module + "_v1.00.mdf");
	}

	/**
	 * A negative channel means the pins hang directly under the peripheral node; otherwise the
	 * path is peripheral, channel, pin, so pin(sci, 0, 0, 1) gives the second pin of the first
	 * channel of the first peripheral.
	 */
	static PinInfo pin(NodeModel module, int peripheral, int channel, int pin) {
		NodeModel p = module.child.get(peripheral);
		return (PinInfo) (channel < 0 ? p.child.get(pin) : p.child.get(channel).child.get(pin)).getData();
	}

	@Test
	void packageDescriptionsFillTheDatabase() {
		ModuleDatabase db = repository();
		// Three package descriptions load; the MDF files in the same folder add no entries.
		assertEquals(3, db.size());
		RefInfo sci = db.getPackageInfo("r_sci_rx", "1.00");
		assertEquals("r_sci_rx_v1.00.zip", sci.srcZip);
		assertEquals(List.of("RX231", "RX65N"), sci.groups);
		assertEquals("r_bsp", sci.dep.get(0).module);
		assertEquals(List.of("1.00"), sci.dep.get(0).versions);
		assertEquals("Velrator", sci.tc.get(0).brand);
		assertEquals("0xffe0", sci.sec.get(0).address);
		// One entry per group, so the two groups give two false values.
		assertEquals(List.of(false, false), sci.getGroupOmitBoard());

		// The library exists for RX231 only.
		LibInfo lib = sci.libs.get(0);
		// hasValidLib and the library paths depend on the compiler option and on the family,
		// series and group set before asking.
		lib.setCurrCcrx("RXV2");
		lib.setCurrSetting("RX", "RX200", "RX231");
		// The path keeps the Eclipse workspace variables unexpanded and includes the surrounding
		// quotes.
		assertEquals("\"${workspace_loc:/${ProjName}/r_sci_rx/lib/r_sci_rx_big.lib}\"", lib.bigDir.getPath());
		assertTrue(lib.hasValidLib());
		lib.setCurrSetting("RX", "RX600", "RX65N");
		assertFalse(lib.hasValidLib());
	}

	@Test
	void filesThatAreNoPackageDescriptionAddNothing() {
		ModuleDatabase db = new ModuleDatabase();
		// Reading an MDF file as a package description returns false, and a file that doesn't
		// exist also returns false instead of throwing.
		assertFalse(RefInfoReader.readRefInfoXmlFile(db, REPOSITORY + "/r_sci_rx_v1.00.mdf"));
		assertFalse(RefInfoReader.readRefInfoXmlFile(db, REPOSITORY + "/missing.xml"));
		// Neither failed read leaves a partial entry behind.
		assertEquals(0, db.size());
	}

	@Test
	void mdfPinsResolveAgainstThePinDatabase() {
		NodeModel sci = mdf("r_sci_rx");
		// SCI5 is for RX65N only, so the RX231 device sees SCI1 alone.
		assertEquals(1, sci.child.get(0).child.size());
		ChannelInfo sci1 = (ChannelInfo) sci.child.get(0).child.get(0).getData();
		// A channel starts as UNUSED until the user picks an option.
		assertEquals(ConfigOption.UNUSED, sci1.getChannelOption());
		PinInfo txd1 = pin(sci, 0, 0, 0);
		// Index 0 of both arrays is the Unused choice, so selection index 1 is the first real
		// port; the port and MPC arrays stay aligned by index.
		assertEquals(List.of("Unused", "P26", "P16"), Arrays.asList(txd1.getPortArray()));
		assertEquals(List.of("Unused", "0A", "0A"), Arrays.asList(txd1.getPinMpcArray()));

		PinInfo irq4 = pin(mdf("r_irq_rx"), 0, 0, 0);
		// The IRQ pin has no Unused entry, so its index 0 is already a port.
		assertEquals(List.of("P34", "P30"), Arrays.asList(irq4.getPortArray()));
		assertEquals("IRQ4_PORT", irq4.getListMacro()[0].getName());
		assertEquals("portnum", irq4.getListMacro()[0].getValue());
	}

	@Test
	void selectedModulesRoundTripThroughFitSettings(@TempDir Path dir) {
		NodeModel sci = mdf("r_sci_rx");
		// Picks index 1 on the second pin of SCI1; the last assertion expects this choice to come
		// back as port P30.
		pin(sci, 0, 0, 1).setSelectedIndex(1);
		SelectedModule selected = new SelectedModule();
		selected.name = "r_irq_rx";
		selected.version = "1.00";
		selected.moduleInfo = (ModuleInfo) mdf("r_irq_rx").getData();
		SelectedModule second = new SelectedModule();
		second.name = "r_sci_rx";
		second.version = "1.00";
		second.moduleInfo = (ModuleInfo) sci.getData();
		SerializeData data = new SerializeData();
		// The list order is kept through the round trip: the assertions read the IRQ module at
		// index 0 and SCI at index 1.
		data.selectedModules = List.of(selected, second);
		data.installedModules = List.of("r_bsp:1.00");
		data.fitProject = true;
		String file = dir.resolve("fitsettings.xml").toString();
		// save reports success with true; load below returns null on failure, which assertNotNull
		// guards.
		assertTrue(SessionManager.getInstance().save(data, file));

		SerializeData back = SessionManager.getInstance().load(file);
		assertNotNull(back);
		assertEquals(List.of("r_bsp:1.00"), back.installedModules);
		// A NodeModel built from the loaded ModuleInfo, with null as first argument, gives pin() a
		// tree to walk.
		NodeModel irq = new NodeModel(null, back.selectedModules.get(0).moduleInfo);
		assertEquals("IRQ4_BIT", pin(irq, 0, 0, 0).getListMacro()[1].getName());
		NodeModel sciBack = new NodeModel(null, back.selectedModules.get(1).moduleInfo);
		assertEquals("P30", pin(sciBack, 0, 0, 1).getPinPort());
	}
}

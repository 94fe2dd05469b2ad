/*
 * Exercises SdmConfiguration against a fixed baseline SDM and a test processor. It covers
 * generation from the processor's ports and stacks, change sets computed between an incoming SDM
 * and the baseline, applying only selected entries, and the library fetch of SdmSupportFileService
 * behind a replaced remote service. Processor records each applied entry and each save in changes,
 * which is how the tests see what reached the project.
 */
package com.velrator.tools.sc.common.sdm.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponent;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponentSpecification;
import com.velrator.tools.r365.service.IR365SdmService;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetContext;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.internal.SdmSupportFileService;
import com.velrator.tools.sc.common.sdm.core.model.DmPort;
import com.velrator.tools.sc.common.sdm.core.model.DmPortFunction;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmDeviceModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareStackInstance;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSystemModelVersion;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** SDM generation and change sets with a processor that stands for a project's configurator. */
class SdmConfigurationTest {

	/**
	 * Used with the project name motor_fw for the baseline project; the tests pass grid-2 with the
	 * name other for a new project.
	 */
	static final String GRID = "a365:ws-demo/software:project/1";
	/**
	 * Two library components: the baseline stack rtos.freertos.1 ends up tied to lib-freertos,
	 * while misc.unknown.1 gets no software component.
	 */
	static final List<SdmLibraryComponent> LIBRARY = List.of(new SdmLibraryComponent("lib-freertos", "rtos.freertos", "fsp"),
			new SdmLibraryComponent("lib-lwip", "net.lwip", "fsp"));

	/** The project: ports P000 and P001 (GPIO), stacks FreeRTOS and an unknown one. */
	static class Processor implements ISdmProcessor {
		/**
		 * Filled by each entry's apply and by save in call order, so assertions see exactly which
		 * changes ran and whether save came last.
		 */
		final List<String> changes = new ArrayList<>();

		/**
		 * Builds a device with ports P000 and P001, each with one GPIO function, by appending to
		 * the live lists of fresh model objects.
		 */
		public SystemSdmDeviceModel generateSdmDeviceModel() {
			var device = new SystemSdmDeviceModel();
			for (String id : List.of("P000", "P001")) {
				var port = new DmPort();
				port.setId(id);
				var gpio = new DmPortFunction();
				gpio.setName("GPIO");
				port.getFunctions().add(gpio);
				device.getPorts().add(port);
			}
			return device;
		}

		public List<SystemSdmSoftwareStackInstance> generateSdmSoftwareStackInstances() {
			return List.of(stack("rtos.freertos.1"), stack("misc.unknown.1"));
		}

		/**
		 * Describes the change only by its display text, for example remove rtos.freertos.1; the
		 * component set argument is not used.
		 */
		public ISdmChangeSetEntry createSdmSoftwareChange(SystemSdmSoftwareStackInstance s, Set<String> c, boolean remove) {
			return entry((remove ? "remove " : "add ") + s.getId());
		}

		/**
		 * The change set test expects P001, absent from the incoming SDM, to come back as unassign
		 * P001.
		 */
		public ISdmChangeSetEntry createSdmPortChange(DmPort port, boolean remove) {
			return entry((remove ? "unassign " : "assign ") + port.getId());
		}

		public void save() {
			changes.add("saved");
		}

		public String getPeripheralParameter(String name) {
			return "driver";
		}

		public Predicate<SdmLibraryComponent> getLibrarySoftwareComponentFilter() {
			return c -> true;
		}

		/**
		 * Entry whose apply only records its display text; it has one fixed change type and no
		 * contexts.
		 */
		ISdmChangeSetEntry entry(String display) {
			return new ISdmChangeSetEntry() {
				// Starting true means every entry is applied unless a test deselects it, as the
				// change set test does with the first one.
				boolean selected = true;
				public String getDisplay() { return display; }
				public boolean isSelected() { return selected; }
				public void setSelected(boolean s) { selected = s; }
				public ChangeSetType getChangeSetType() { return ChangeSetType.CHANGE; }
				public ISdmChangeSetContext getSelectedContext() { return null; }
				public void selectContext(ISdmChangeSetContext c) { }
				public String getContextDisplay() { return ""; }
				public List<ISdmChangeSetContext> getAvailableContexts() { return List.of(); }
				public void apply() { changes.add(display); }
			};
		}
	}

	static SystemSdmSoftwareStackInstance stack(String id) {
		var s = new SystemSdmSoftwareStackInstance();
		s.setId(id);
		// For rtos.freertos.1 the split gives rtos, freertos and 1, so the name is freertos; an id
		// without a dot has no element 1 and throws.
		s.setName(id.split("\\.")[1]);
		return s;
	}

	static byte[] baseline() throws Exception {
		// Path relative to the working directory. The assertions show this baseline holds
		// sdm-motor with device model dm-1, software model sm-1 designated SM1, component sc-1 and
		// one hardware model.
		return Files.readAllBytes(Path.of("../stubs/server/data/r365/sdm-motor-v1.json"));
	}

	@Test
	void generateKeepsTheBaselineIdsAndBumpsTheVersion() throws Exception {
		var out = new ByteArrayOutputStream();
		// Generating over the baseline returns 2, and the checks below show that the existing
		// model, device and software ids are carried over rather than renewed.
		int version = new SdmConfiguration("motor_fw", new ByteArrayInputStream(baseline()), LIBRARY).generateSdm(GRID, new Processor(), out);
		assertEquals(2, version);

		var sdm = new JsonMapper().readValue(out.toByteArray(), SystemSdmSystemModelVersion.class);
		assertEquals("sdm-motor", sdm.getId());
		assertEquals(List.of("dm-1"), sdm.getDeviceModels().stream().map(SystemSdmDeviceModel::getId).toList());
		var software = sdm.getSoftwareModels().get(0);
		assertEquals("sm-1", software.getId());
		assertEquals("SM1", software.getSdmReferenceDesignator());
		// the stack instance keeps its baseline component; the unknown one has no library component
		assertEquals(1, software.getSoftwareComponents().size());
		assertEquals("sc-1", software.getSoftwareComponents().get(0).getId());
		assertEquals("lib-freertos", software.getSoftwareComponents().get(0).getLibraryComponentId());
		assertEquals(2, software.getSoftwareStackInstances().size());
		// the existing hardware component still points at the device model, so no second one
		assertEquals(1, sdm.getHardwareModels().size());
	}

	@Test
	void newProjectGetsTheFirstFreeDesignator() throws Exception {
		var out = new ByteArrayOutputStream();
		// A different name and grid: the baseline software model stays, and a new one is appended
		// with the first free designator, SM2, along with its own device model.
		new SdmConfiguration("other", new ByteArrayInputStream(baseline()), LIBRARY).generateSdm("grid-2", new Processor(), out);
		var sdm = new JsonMapper().readValue(out.toByteArray(), SystemSdmSystemModelVersion.class);
		assertEquals(List.of("SM1", "SM2"), sdm.getSoftwareModels().stream().map(m -> m.getSdmReferenceDesignator()).toList());
		assertEquals(2, sdm.getDeviceModels().size());
	}

	@Test
	void changeSetComparesTheIncomingSdmWithTheProjectAndAppliesTheSelected() throws Exception {
		var incoming = new JsonMapper().readValue(baseline(), SystemSdmSystemModelVersion.class);
		// Renaming sc-1 makes the baseline component look removed from the incoming SDM.
		incoming.getSoftwareModels().get(0).getSoftwareComponents().get(0).setId("sc-new");
		var processor = new Processor();
		var config = new SdmConfiguration("motor_fw", new ByteArrayInputStream(new JsonMapper().writeValueAsBytes(incoming)), LIBRARY);
		// The stream passed here is the project's current SDM; the one given to the constructor is
		// the incoming SDM.
		var changes = config.loadChangeSet(GRID, processor, new ByteArrayInputStream(baseline()));
		// sc-1 of the baseline is gone from the incoming SDM; GPIO port P001 is not in it, so it is unassigned
		assertEquals(List.of("remove rtos.freertos.1", "unassign P001"), changes.stream().map(ISdmChangeSetEntry::getDisplay).toList());

		// Deselecting remove rtos.freertos.1 leaves only unassign P001 to run; no saved entry
		// follows, so this applySdm does not call save, and the written SDM still carries sc-new.
		changes.get(0).setSelected(false);
		var written = new ByteArrayOutputStream();
		config.applySdm(written, changes);
		assertEquals(List.of("unassign P001"), processor.changes);
		assertEquals("sc-new", new JsonMapper().readValue(written.toByteArray(), SystemSdmSystemModelVersion.class)
				.getSoftwareModels().get(0).getSoftwareComponents().get(0).getId());
	}

	@Test
	void libraryFetchKeepsTheVelratorComponents() throws Exception {
		var service = new SdmSupportFileService();
		// Replaces the service's remote field with an object that returns two library components
		// at once; its other methods return null.
		var field = SdmSupportFileService.class.getDeclaredField("fSdmService");
		field.setAccessible(true);
		field.set(service, (IR365SdmService) new IR365SdmService() {
			public CompletableFuture<List<IR365LibrarySoftwareComponent>> getLibrarySoftwareComponents() {
				return CompletableFuture.completedFuture(List.of(component("a", "Velrator"), component("b", "Other")));
			}
			public java.util.concurrent.Future<com.velrator.tools.r365.model.IR365SystemModel> getLatestSdmVersion(com.velrator.tools.r365.model.IR365SolutionId s) { return null; }
			public java.util.concurrent.Future<com.velrator.tools.r365.model.IR365SystemModelVersion> getSdmVersion(com.velrator.tools.r365.model.IR365SolutionId s, int v) { return null; }
			public java.util.concurrent.Future<com.velrator.tools.r365.model.IR365SystemModelVersion> createSdmVersion(com.velrator.tools.r365.model.IR365SolutionId s, int v, java.io.InputStream i) { return null; }
		});
		// Only a is kept, by the vendor on its specification, and the library component takes the
		// specification name spec-a rather than the component name a.
		var components = service.fetchLibrarySoftwareComponents();
		assertEquals(List.of("a"), components.stream().map(SdmLibraryComponent::getId).toList());
		assertEquals("spec-a", components.get(0).getName());
	}

	/**
	 * Component with one specification named spec- plus the id and carrying the given vendor; its
	 * ecosystem fsp equals that of the test LIBRARY entries.
	 */
	static IR365LibrarySoftwareComponent component(String id, String vendor) {
		return new IR365LibrarySoftwareComponent() {
			public String getId() { return id; }
			public String getName() { return id; }
			public String getCategory() { return "RTOS"; }
			public IR365LibrarySoftwareComponentSpecification[] getSpecifications() {
				return new IR365LibrarySoftwareComponentSpecification[] { new IR365LibrarySoftwareComponentSpecification() {
					public String getName() { return "spec-" + id; }
					public String getVendor() { return vendor; }
					public String getEcosystem() { return "fsp"; }
				} };
			}
		};
	}
}

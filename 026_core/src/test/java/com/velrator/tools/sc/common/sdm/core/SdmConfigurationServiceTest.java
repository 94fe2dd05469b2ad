/*
 * Drives the configuration service end to end. A private extension registry is built from this
 * plug-in's plugin.xml plus a host contribution naming the nested Factory, so the service finds
 * its processor through the extension point. Confirmation is replaced by a lambda that records
 * what was shown and answers from a flag. Each test starts from a temp project holding
 * configuration.xml and the baseline .sdm_json, with a fresh processor.
 */
package com.velrator.tools.sc.common.sdm.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessorFactory;
import com.velrator.tools.sc.common.sdm.core.internal.SdmConfigurationService;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareStackInstance;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSystemModelVersion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Push (generate) and pull (apply) through the configuration service, with the processor of the provider that a host
 * plug-in contributes to the extension point this plug-in declares.
 */
class SdmConfigurationServiceTest {

	/** The contributed factory: supports a project folder holding configuration.xml. */
	public static class Factory implements ISdmProcessorFactory {
		/**
		 * A project is supported only while configuration.xml exists as a file in it; deleting
		 * that file is how the push test gets the no-processor error.
		 */
		public boolean isSupported(IPath path) {
			return path.append("configuration.xml").toFile().isFile();
		}

		/**
		 * Ignores the path and returns the static processor, so each test gets the instance
		 * created in its own BeforeEach.
		 */
		public ISdmProcessor createSdmProcessor(IPath path) {
			return processor;
		}
	}

	static SdmConfigurationTest.Processor processor;
	static final List<String> confirmed = new ArrayList<>();
	static boolean confirm;
	static SdmConfigurationService service = new SdmConfigurationService();
	@TempDir
	Path project;

	@BeforeAll
	static void contribute() throws Exception {
		// The same token is passed when creating the registry and to each addContribution, which
		// allows this test to add contributions.
		Object token = new Object();
		var registry = RegistryFactory.createRegistry(null, token, null);
		// Makes the new registry the default, so code that asks RegistryFactory for the registry
		// sees the test contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Relative path: the test must run with the plug-in folder as working directory for
		// plugin.xml, which declares the extension point, to be found.
		try (InputStream plugin = Files.newInputStream(Path.of("plugin.xml"))) {
			registry.addContribution(plugin, new RegistryContributor("1", SdmConfiguration.class.getPackageName(), null, null), false, null, null, token);
		}
		// Host markup contributing one provider to the extension point; it names Factory by its
		// binary name so the registry can load the nested class.
		String host = "<plugin><extension point=\"com.velrator.tools.sc.common.sdm.core.sdmProcessorProvider\"><provider class=\""
				+ Factory.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(host.getBytes(StandardCharsets.UTF_8)), new RegistryContributor("2", "host", null, null), false, null, null, token);

		// Installed once for all tests; the lambda reads confirm on every call, and the confirmed
		// list it fills is cleared before each test.
		var field = SdmConfigurationService.class.getDeclaredField("fSdmUiService");
		field.setAccessible(true);
		field.set(service, (ISdmUiService) entries -> {
			entries.forEach(e -> confirmed.add(e.getDisplay()));
			return confirm;
		});
	}

	@BeforeEach
	void project() throws Exception {
		processor = new SdmConfigurationTest.Processor();
		confirmed.clear();
		Files.writeString(project.resolve("configuration.xml"), "<configuration/>");
		// Baseline SDM of the project. The pull test checks that it stays byte-identical after a
		// declined pull and holds the incoming SDM after a confirmed one.
		Files.write(project.resolve(".sdm_json"), SdmConfigurationTest.baseline());
	}

	@Test
	void pushGeneratesTheSdmOfTheProjectsProcessor() throws Exception {
		Path eco = project.resolve("sdm.eco");
		// generateSdm returns the new version number, 2 for this baseline, and writes the SDM to
		// the eco path.
		assertEquals(2, service.generateSdm("motor_fw", IPath.fromFile(project.toFile()), SdmConfigurationTest.GRID,
				IPath.fromFile(eco.toFile()), SdmConfigurationTest.LIBRARY));
		var sdm = new JsonMapper().readValue(eco.toFile(), SystemSdmSystemModelVersion.class);
		assertEquals(List.of("rtos.freertos.1", "misc.unknown.1"), sdm.getSoftwareModels().get(0).getSoftwareStackInstances()
				.stream().map(SystemSdmSoftwareStackInstance::getId).toList());

		// no provider supports a folder without the configurator's file
		Files.delete(project.resolve("configuration.xml"));
		var e = assertThrows(CoreException.class, () -> service.generateSdm("motor_fw", IPath.fromFile(project.toFile()),
				SdmConfigurationTest.GRID, IPath.fromFile(eco.toFile()), SdmConfigurationTest.LIBRARY));
		assertEquals("Error generating ECO: No configuration processor found", e.getMessage());
	}

	@Test
	void pullAppliesTheConfirmedChangesAndKeepsTheIncomingSdm() throws Exception {
		var incoming = new JsonMapper().readValue(SdmConfigurationTest.baseline(), SystemSdmSystemModelVersion.class);
		incoming.getSoftwareModels().get(0).getSoftwareComponents().get(0).setId("sc-new");
		byte[] sdm = new JsonMapper().writeValueAsBytes(incoming);

		// Declined: the confirmation still saw both entries, but nothing is applied or saved, and
		// .sdm_json keeps the baseline bytes.
		confirm = false;
		assertFalse(pull(sdm));
		assertEquals(List.of("remove rtos.freertos.1", "unassign P001"), confirmed);
		assertEquals(List.of(), processor.changes);
		assertArrayEquals(SdmConfigurationTest.baseline(), Files.readAllBytes(project.resolve(".sdm_json")));

		// Confirmed: both entries are applied in the order shown, then save runs, and the incoming
		// SDM with sc-new replaces .sdm_json.
		confirm = true;
		assertTrue(pull(sdm));
		assertEquals(List.of("remove rtos.freertos.1", "unassign P001", "saved"), processor.changes);
		assertEquals("sc-new", new JsonMapper().readValue(project.resolve(".sdm_json").toFile(), SystemSdmSystemModelVersion.class)
				.getSoftwareModels().get(0).getSoftwareComponents().get(0).getId());
	}

	/**
	 * Feeds the incoming SDM bytes to applySdm for the test project and GRID, and returns its
	 * result, which is false when the confirmation was declined.
	 */
	private boolean pull(byte[] sdm) throws CoreException {
		return service.applySdm("motor_fw", IPath.fromFile(project.toFile()), SdmConfigurationTest.GRID,
				new ByteArrayInputStream(sdm), SdmConfigurationTest.LIBRARY, true);
	}
}

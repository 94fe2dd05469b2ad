/*
 * Checks that ModuleDocumentList saves to and loads from instance preferences inside a started
 * Equinox framework. startFramework creates the framework with its storage and instance area in
 * temporary folders, then runs the runtime and preferences activators by hand. SystemBundleHelper
 * answers FrameworkUtil lookups with the framework, so code outside any bundle still finds a
 * bundle context. The test saves two lists in turn and expects only the second back.
 */
package com.velrator.tools.moduledownload.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

/** The list cache in the instance preferences, as the workbench keeps them (Equinox with an instance area). */
class ModuleDocumentListTest {

	/** Answers the framework's system bundle for the classes of this test run (they stand outside any bundle). */
	public static class SystemBundleHelper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			// Empty while the static field is still null, before startFramework has run.
			return Optional.ofNullable(framework);
		}
	}

	static Framework framework;

	@BeforeAll
	static void startFramework() throws Exception {
		// The URI of an existing directory ends with a slash, so appending workspace gives a
		// subfolder.
		String area = Files.createTempDirectory("area").toUri().toString();
		framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage", Files.createTempDirectory("osgi").toString(),
				"osgi.instance.area", area + "workspace"));
		// The framework must be started before the activators below receive its bundle context.
		framework.start();
		// the starts of the common and preferences bundles, as the workbench runs them (the classes of this
		// run stand outside bundles)
		new org.eclipse.core.internal.runtime.Activator().start(framework.getBundleContext());
		new org.eclipse.core.internal.preferences.Activator().start(framework.getBundleContext());
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
	}

	@Test
	void reloadsTheLastSavedListOnly() throws Exception {
		// Writer and reader use the same device and key, so they address the same preference node.
		ModuleDocumentList list = new ModuleDocumentList("R5F565NE", "doclist");
		list.setDocuments(List.of(
				new ModuleItemModel("Board support", "R01AN1685", "7.20", "2024/01/10", "http://x/bsp.zip", "BSP", List.of("RX Driver Package", "BSP"), 0),
				new ModuleItemModel("CMT driver", "R01AN1856", "5.60", "2024/02/01", "http://x/cmt.zip", 1)));
		list.setRegion("global");
		list.save();

		// The second list has a single item with no download URL; saving it replaces the first
		// list entirely.
		list.setDocuments(List.of(new ModuleItemModel("Board support", "R01AN1685", "7.30", "2024/06/01", null, 0)));
		list.save();

		ModuleDocumentList loaded = new ModuleDocumentList("R5F565NE", "doclist");
		loaded.load();
		assertEquals(1, loaded.getDocuments().size());
		ModuleItemModel model = loaded.getDocuments().get(0);
		assertEquals("7.30", model.getRev());
		// Fields the second save didn't carry come back as null or an empty list, not as leftovers
		// of the first save.
		assertNull(model.getSampleCodeZipUrl());
		assertNull(model.getDescription());
		assertEquals(List.of(), model.getFunctionInfo());
		assertEquals("global", loaded.getRegion());
		// The time stamp is stored with the list and restored unchanged.
		assertEquals(list.getTimeStamp(), loaded.getTimeStamp());
	}
}

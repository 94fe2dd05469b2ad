/*
 * Checks that the sample project catalog survives a Gson round trip with its packages and their
 * projects. It also checks that SampleProjectManager loads a zero-length catalog file as an empty
 * catalog instead of failing.
 */
package com.velrator.tools.smartbrowser.sampleproject.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.velrator.tools.smartbrowser.LocalSites;
import com.velrator.tools.smartbrowser.sampleproject.SampleProjectManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The catalog file of the downloaded sample projects. */
class SampleProjectCatalogTest {

	/**
	 * Registered statically, so the extension applies around every test of the class.
	 */
	@RegisterExtension
	static LocalSites sites = new LocalSites();

	@Test
	void catalogKeepsPackagesAndTheirProjects() {
		Gson gson = new Gson();
		// The JSON has no "projects" array, and the next assertion shows the package still gives
		// an empty list rather than null, so addProject can append to it.
		SampleProjectCatalog read = gson.fromJson("{\"catalogVersion\":\"1\",\"packages\":[{\"title\":\"LED\",\"location\":\"led.zip\"}]}",
				SampleProjectCatalog.class);
		SampleProjectPackage pkg = read.getPackages().get(0);
		assertTrue(pkg.getProjects().isEmpty());

		SampleProjectEntry entry = new SampleProjectEntry();
		entry.setName("led_rx65n");
		entry.setLocation("led/led_rx65n.zip");
		pkg.addProject(entry);
		// Serializing and reading back shows that the added entry and the "catalogVersion" key
		// both reach the JSON form.
		SampleProjectCatalog again = gson.fromJson(gson.toJson(read), SampleProjectCatalog.class);

		assertEquals("1", again.getVersion());
		assertEquals("LED", again.getPackages().get(0).getTitle());
		assertEquals("led/led_rx65n.zip", again.getPackages().get(0).getProjects().get(0).getLocation());
	}

	@Test
	void anEmptyCatalogFileIsReadAsANewCatalog() throws Exception {
		SampleProjectManager manager = new SampleProjectManager();
		// This is the file that loadCatalog("RX") is expected to read, inside the manager's sample
		// projects folder.
		File file = manager.getSampleProjectsFolder().append("rx_sample_projects_catalog.json").toFile();
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), ""); // left empty by an interrupted save

		// An empty file must give a catalog with no packages, not an exception or null.
		assertTrue(manager.loadCatalog("RX").getPackages().isEmpty());
	}
}

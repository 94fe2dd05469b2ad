/*
 * Runs discovery against files in a temporary home: an installed-database description, a download
 * folder, and a catalog JSON named through a system property. It checks availability by device
 * group, installation by language, detection of out-of-date packages by version, and that
 * recording an update clears them. It also checks the caching and null results of
 * SmartManualCatalogCache, and the choice of license page by the default locale.
 */
package com.velrator.tools.smartmanual.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.discovery.internal.catalog.SmartManualCatalogCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/** Discovery over a catalog file and a download area in a temporary home. */
class DiscoveryTest {

	/**
	 * Not static, so each test gets a fresh home.
	 */
	@TempDir
	Path home;

	@Test
	void installedDatabaseOlderThanTheCatalogIsUpdated() throws Exception {
		// Set before the manager is first obtained, so it reads this home.
		System.setProperty("user.home", home.toString());
		Path manuals = Files.createDirectories(home.resolve(".velrator/DownloadArea/smartmanual/RX65N"));
		// Only an "en" entry, so the database counts as installed for en but not for ja.
		Files.writeString(manuals.resolve("pdf_info.txt"), "en = rx65n.pdf\n");
		// The sibling smart-manual.xml records package rx as installed at 1.0.0.
		Files.writeString(manuals.resolveSibling("smart-manual.xml"), "<packages><package id=\"rx\"><name>RX65N</name>"
				+ "<version>1.0.0</version><language>en</language></package></packages>");
		// The catalog offers rx at 1.1.0 and limits it to device group RX65N through the
		// deviceGroup filter.
		Path catalog = Files.writeString(home.resolve("catalog.json"), "{\"packages\": [{\"id\": \"rx\", \"displayName\": \"RX65N\","
				+ " \"version\": \"1.1.0\", \"uri\": \"http://127.0.0.1/RX65N_en.zip\", \"installLocation\": \"smartmanual/RX65N\","
				+ " \"filters\": {\"deviceGroup\": \"RX65N;\"}}]}");
		// The property name is the plug-in id plus ".catalogUrl".
		System.setProperty(SMDiscoveryPlugin.PLUGIN_ID + ".catalogUrl", catalog.toUri().toString());
		Locale.setDefault(Locale.ENGLISH);

		SmartManualDiscoveryManager manager = SmartManualDiscoveryManager.getDefault();
		assertTrue(manager.isDatabaseAvailableFor(null, "RX65N"));
		assertTrue(manager.isDatabaseInstalledFor("RX65N", "en"));
		assertFalse(manager.isDatabaseInstalledFor("RX65N", "ja"));
		assertFalse(manager.isDatabaseAvailableFor(null, "RX231"));
		List<IComponentPackage> outOfDate = manager.getOutOfDatePackages();
		// The installed 1.0.0 is below the catalog's 1.1.0, so rx is out of date.
		assertEquals(List.of("rx"), outOfDate.stream().map(IComponentPackage::getId).toList());

		manager.getInstalledDbManager().addInstalledSmartManual(outOfDate);
		// A fresh InstalledDatabaseManager reads 1.1.0, so the update was written out rather than
		// only held in memory.
		assertEquals(Version.parseVersion("1.1.0"), new InstalledDatabaseManager().getInstalledDatabase("rx").getVersion());
		assertTrue(manager.getOutOfDatePackages().isEmpty());
	}

	@Test
	void catalogIsKeptPerUrlAndAnUnreadableOneIsNull() throws Exception {
		SmartManualCatalogCache cache = new SmartManualCatalogCache();
		// The stub catalog holds two packages.
		Path file = Path.of("../stubs/server/data/smartmanual/smart-manuals.json");
		IComponentPackageCatalog catalog = cache.getCatalog(file.toUri(), null);
		assertEquals(2, catalog.getAllPackages().size());
		// assertSame shows the second call returns the cached instance and does not read the file
		// again.
		assertSame(catalog, cache.getCatalog(file.toUri(), null));
		assertNull(cache.getCatalog(home.resolve("missing.json").toUri(), null));
		// A file that exists but is not a catalog also gives null.
		assertNull(cache.getCatalog(Files.writeString(home.resolve("bad.json"), "<html/>").toUri(), null));
	}

	@Test
	void licensePageFollowsTheLanguage() {
		Locale.setDefault(Locale.JAPANESE);
		// Entries are language=page pairs; with a Japanese locale the ja entry B is chosen.
		assertEquals("B", SmartManualDatabaseManager.getLicense("en=A,ja=B"));
		// Spaces separate entries too; with no ja entry the en entry A is used.
		assertEquals("A", SmartManualDatabaseManager.getLicense("en=A de=C"));
		Locale.setDefault(Locale.ENGLISH);
		// With an English locale and only a ja entry the result is the empty string, not another
		// language's page.
		assertEquals("", SmartManualDatabaseManager.getLicense("ja=B"));
	}
}

/*
 * Sets up enough of the Eclipse platform outside a workbench to read the download locations and
 * run the preference initializer. The setup builds an Equinox framework with its instance area
 * under a temporary home, runs the runtime, preferences and platform activators, and makes a fresh
 * extension registry the default. It then feeds that registry plugin.xml contributions from
 * several plug-ins plus one inline. user.home is redirected to the temporary folder last, so the
 * download area variable resolves there; both tests share this static state.
 */
package com.velrator.tools.moduledownload.ui.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

import com.velrator.tools.moduledownload.ui.BundleUtils;

/**
 * The download locations as the workbench reads them: the extension point and the download area variable of
 * 014, the contributions of the download plug-ins, the preferences in an instance area.
 */
class ModuleDownloadPreferencesTest {

	/** Answers the framework's system bundle for the classes of this test run (they stand outside any bundle). */
	public static class SystemBundleHelper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			// Empty while the static field is still null, before startPlatform has run.
			return Optional.ofNullable(framework);
		}
	}

	static Framework framework;
	@TempDir
	static Path home;

	@BeforeAll
	static void startPlatform() throws Exception {
		// The URI of the existing temporary directory ends with a slash, so appending workspace
		// gives a subfolder.
		String area = home.toUri().toString();
		framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage", home.resolve("osgi").toString(),
				"osgi.instance.area", area + "workspace"));
		framework.start();
		// the starts of the common and preferences bundles (the classes of this run stand outside bundles)
		new org.eclipse.core.internal.runtime.Activator().start(framework.getBundleContext());
		new org.eclipse.core.internal.preferences.Activator().start(framework.getBundleContext());
		// The platform activator runs after the runtime and preferences ones, on the same bundle
		// context.
		new org.eclipse.core.internal.runtime.PlatformActivator().start(framework.getBundleContext());
		Object token = new Object();
		// One token serves as both master and user token, so addContribution below accepts it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// An inline location contributed under the name test, read-only; the ordering test expects
		// it last in the list.
		String odd = "<plugin><extension point='com.velrator.tools.moduledownload.core.location'>"
				+ "<location id='boardLocation' name='Boards' defaultPath='Boards' readOnly='true' priority='high'/></extension></plugin>";
		// Each pair is a contributor name and a source: an empty string reads the plugin.xml
		// inside the jar that holds VariablesPlugin, null reads the inline XML, and anything else
		// is a file path relative to the working directory.
		for (String[] plugin : new String[][] { { "org.eclipse.core.variables", "" }, { "com.velrator.tools.moduledownload.core", "../014_core/plugin.xml" },
				{ "com.velrator.tools.fitdownload.ui", "../010_ui/plugin.xml" }, { "com.velrator.tools.corepackagedownload.ui", "../006_ui/plugin.xml" },
				{ "com.velrator.tools.rtosdownload.ui", "../025_ui/plugin.xml" }, { "test", null } }) {
			try (InputStream in = plugin[1] == null ? new ByteArrayInputStream(odd.getBytes(StandardCharsets.UTF_8))
					: plugin[1].isEmpty() ? new URL("jar:" + VariablesPlugin.class.getProtectionDomain().getCodeSource().getLocation() + "!/plugin.xml").openStream() : Files.newInputStream(Path.of(plugin[1]))) {
				// false means the contribution is not persisted with the registry.
				registry.addContribution(in, ContributorFactorySimple.createContributor(plugin[0]), false, plugin[0], null, token);
			}
		}
		new VariablesPlugin();
		// From here on the download area variable resolves under the temporary home, as the RZ
		// folder assertion expects.
		System.setProperty("user.home", home.toString());
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
	}

	@Test
	void locationsComeInTheOrderOfTheirPriority() {
		// Six locations in this fixed order; the read-only boards location is last.
		assertEquals("componentLocation rl78componentLocation riscvcomponentLocation rzcomponentLocation rtosPackageLocation boardLocation",
				String.join(" ", ModuleDownloadLocationManager.getInstance().getLocations().stream().map(ModuleDownloadLocation::getId).toList()));
		// Index 5 is boardLocation, per the order asserted above.
		ModuleDownloadLocation boards = ModuleDownloadLocationManager.getInstance().getLocations().get(5);
		assertTrue(boards.isReadOnly());
		assertFalse(ModuleDownloadLocationManager.getInstance().getLocations().get(0).isReadOnly());
	}

	@Test
	void initializerTakesTheLegacyPathsAndMakesTheDefaultFolders() throws Exception {
		// The legacy store holds an old component path and an explicit trash setting for the
		// initializer to take over.
		ScopedPreferenceStore legacy = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.velrator.smc.tools.swcomponent.prefs");
		legacy.setValue("componentLocation", "/old/FITModules");
		legacy.setValue("trashControl", 0);

		// The initializer runs by hand here; in the workbench the preference service calls it.
		new ModuleDownloadPreferenceInitializer().initializeDefaultPreferences();

		IPreferenceStore store = BundleUtils.getPreferenceStore();
		// The legacy component path is carried over instead of the default.
		assertEquals("/old/FITModules", store.getString("componentLocation"));
		Path rz = home.resolve(".velrator/DownloadArea/RZ_Modules");
		// With no legacy value, the RZ location defaults to RZ_Modules inside the download area,
		// and the initializer creates that folder.
		assertEquals(rz.toString(), store.getString("rzcomponentLocation"));
		assertTrue(Files.isDirectory(rz));
		// After initialization trashControl no longer holds an explicit value in the legacy store,
		// and trashSupport reads false.
		assertTrue(legacy.isDefault("trashControl"));
		assertFalse(legacy.getBoolean("trashSupport"));
	}
}

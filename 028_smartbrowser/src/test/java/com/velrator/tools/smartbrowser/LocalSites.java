/*
 * A JUnit extension that builds, once per test class, the environment the download code runs in: a
 * temporary user home, a local HTTP server whose address goes into a system property, and a
 * running Equinox framework with services and plug-ins. beforeAll must finish before any test uses
 * Activator.getDefault() or the registered services, and afterAll stops the server and the
 * framework. framework is static so that SystemBundleHelper, which holds no reference to the
 * extension, can hand it out.
 */
package com.velrator.tools.smartbrowser;

import com.sun.net.httpserver.HttpServer;
import com.velrator.myrenesas.IMyVelrator;
import com.velrator.myrenesas.MyVelrator;
import com.velrator.tools.smartbrowser.download.api.IDownloadService;
import com.velrator.tools.smartbrowser.internal.download.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

import stubs.server.LocalServer;

/**
 * For the tests of the download plug-ins: the Smart Browser plug-in started in an Equinox framework as the
 * workbench runs it (its preferences, the account and download services), the given plug-ins installed under
 * their ids, and the local replacement server answering as the vendor's web sites, for the test class that
 * registers it; home is its temporary user home. The region is the Americas and the user is signed in.
 */
public final class LocalSites implements BeforeAllCallback, AfterAllCallback {

	/** Answers the framework's system bundle for the classes of a test run (they stand outside any bundle). */
	public static class SystemBundleHelper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			// The running framework is itself the system bundle; while no framework has been
			// created yet, the result is empty.
			return Optional.ofNullable(framework);
		}
	}

	private static Framework framework;
	private HttpServer server;
	private final String[] pluginIds;
	/**
	 * Public so that tests can look for files under the temporary home.
	 */
	public Path home;

	public LocalSites(String... pluginIds) {
		this.pluginIds = pluginIds;
	}

	@Override
	public void beforeAll(ExtensionContext extension) throws Exception {
		home = Files.createTempDirectory("home");
		System.setProperty("user.home", home.toString()); // the download area of the host stand-in
		// Port 0 lets the system pick a free port, which the next line reads back from the
		// server's address.
		server = LocalServer.start(0, Path.of("../stubs/server/data").toAbsolutePath().normalize());
		System.setProperty("com.velrator.tools.smartbrowser.siteUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/smartbrowser");
		// Framework storage and the instance area both live under the fresh home, so every class
		// starts from empty folders.
		framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage", home.resolve("osgi").toString(),
				"osgi.instance.area", home.resolve("workspace").toUri().toString()));
		framework.start();
		BundleContext context = framework.getBundleContext();
		// the starts of the runtime and preferences bundles and of the Smart Browser (the classes of this run stand
		// outside bundles)
		new org.eclipse.core.internal.runtime.Activator().start(context);
		new org.eclipse.core.internal.preferences.Activator().start(context);
		new org.eclipse.core.internal.runtime.PlatformActivator().start(context);
		new Activator().start(context);
		// The account and download services are registered in the system bundle's context, so
		// service lookups in this framework find them.
		context.registerService(IMyVelrator.class, new MyVelrator(), null);
		context.registerService(IDownloadService.class, new DownloadService(), null);
		// Each id becomes an empty bundle whose manifest carries only its symbolic name; it is
		// installed with the id as its location and then started, so lookups of these plug-ins by
		// id succeed.
		for (String id : pluginIds) {
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", id);
			ByteArrayOutputStream jar = new ByteArrayOutputStream();
			new JarOutputStream(jar, manifest).close();
			context.installBundle(id, new ByteArrayInputStream(jar.toByteArray())).start();
		}
		// This runs only after the Smart Browser activator has started, because the preference
		// store comes from Activator.getDefault().
		Activator.getDefault().getPreferenceStore().setValue("Setting.Region", "RegionAm");
		MyVelrator.setSignedIn(true);
	}

	@Override
	public void afterAll(ExtensionContext extension) throws Exception {
		// The server stops with no delay, and then the framework is stopped.
		server.stop(0);
		framework.stop();
	}
}

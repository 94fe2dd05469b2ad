/*
 * Keeps downloaded package catalogs in a HashMap keyed by URI. getCatalog is synchronized, so the
 * check, the download and the store happen as one step per caller. The first call for a URI opens
 * the URL, reads the JSON as UTF-8 through ComponentPackageCatalog.read and stores the result.
 * Later calls return that same object without any I/O.
 */
package com.velrator.tools.smartmanual.discovery.internal.catalog;

import com.velrator.software.installer.packages.ComponentPackageCatalog;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.catalog.ICatalogCache;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Downloads a package catalog once per URL and keeps it, so every caller works on the same
 * packages (their install marks included). A catalog that cannot be read is not kept and gives
 * null, so the next call tries again.
 */
public class SmartManualCatalogCache implements ICatalogCache {

	private final Map<URI, IComponentPackageCatalog> catalogs = new HashMap<>();

	/**
	 * Synchronized because the HashMap is not thread-safe and two callers must not both download
	 * and store the same URI.
	 */
	@Override
	public synchronized IComponentPackageCatalog getCatalog(URI catalogURL, IProgressMonitor monitor) {
		IComponentPackageCatalog catalog = catalogs.get(catalogURL);
		if (catalog == null) {
			// SubMonitor.convert also accepts a null monitor, as the tests pass; the one unit of
			// work is marked done in finally, even when the read fails.
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			try (Reader json = new InputStreamReader(catalogURL.toURL().openStream(), StandardCharsets.UTF_8)) {
				catalog = ComponentPackageCatalog.read(json);
				// Stored only after a successful read, so a failure leaves no entry behind.
				catalogs.put(catalogURL, catalog);
			} catch (Exception e) {
				// unreachable or not a catalog
				return null;
			} finally {
				progress.done();
			}
		}
		return catalog;
	}
}

package com.velrator.tools.smartmanual.discovery.catalog;

import com.velrator.software.installer.packages.IComponentPackageCatalog;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface defining access to cached PackageCatalog components.
 */
public interface ICatalogCache {
	/**
	 * @param catalogURL
	 *            URL of the catalog to retrieve
	 * @param monitor
	 *            progress status for the catalog request
	 * @return package catalog for the specified URL
	 */
	IComponentPackageCatalog getCatalog(URI catalogURL, IProgressMonitor monitor);
}

package com.velrator.tools.smartmanual.discovery.ui.internal.wizards;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.discovery.Catalog;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogConfiguration;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogViewer;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.IShellProvider;

/**
 * Modified catalog viewer that skips the default update site check and reads
 * installed features from the local package catalog.
 */
public class SmartManualCatalogViewer extends CatalogViewer {

	public SmartManualCatalogViewer(Catalog catalog, IShellProvider shellProvider, IRunnableContext context,
			CatalogConfiguration configuration) {
		super(catalog, shellProvider, context, configuration);
	}

	/**
	 * Performs no post-discovery step; the local catalog is displayed as is.
	 */
	protected void postDiscovery() {
	}

	@Override
	protected void verifyUpdateSiteAvailability() {
		/**
		 * @override don't do any site availability checks, just display local catalog
		 */
	}	
	
	/**
	 * Installed features are the IDs of local catalog packages marked installed. Duplicate IDs
	 * collapse into one set entry. The monitor is converted, not split, so loading the catalog
	 * gets the whole progress range.
	 */
	protected Set<String> getInstalledFeatures(IProgressMonitor monitor) {
		// SubMonitor.convert also accepts a null monitor.
		IComponentPackageCatalog cat = SmartManualDiscoveryManager.getDefault().getDefaultCatalog(SubMonitor.convert(monitor));
		if (cat == null) {
			return new HashSet<>();
		}
		return cat.getAllPackages().stream().filter(IComponentPackage::isInstalled).map(IComponentPackage::getId).collect(Collectors.toSet());
	}
	
}

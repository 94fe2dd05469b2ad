/*
 * Runs the smart manual discovery wizard, using a SmartManualCatalogPage as its catalog page. On
 * finish, it collects the IDs of the items chosen on that page and passes them to the discovery
 * manager's database manager to add. The add runs in the wizard container, forked and cancellable,
 * with a progress monitor, and failures are only logged.
 */
package com.velrator.tools.smartmanual.discovery.ui.internal.wizards;

import com.velrator.tools.smartmanual.discovery.SMDiscoveryPlugin;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.discovery.Catalog;
import org.eclipse.equinox.internal.p2.discovery.model.CatalogItem;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogConfiguration;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogPage;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.DiscoveryWizard;

public class SmartManualDiscoveryWizard extends DiscoveryWizard {

	public SmartManualDiscoveryWizard(Catalog catalog, CatalogConfiguration configuration) {
		super(catalog, configuration);
	}

	protected CatalogPage doCreateCatalogPage() {
		return new SmartManualCatalogPage(getCatalog());
	}

	@Override
	public boolean performFinish() {
		// The chosen items are read before the forked run starts, and the runnable works only from
		// this list.
		List<CatalogItem> installItems = getCatalogPage().getInstallableConnectors();
		try {
			getContainer().run(true, true, progressMonitor -> {
				SmartManualDiscoveryManager.getDefault().getDbManager().performAdd(getSelectedPackageIDs(installItems),
						SubMonitor.convert(progressMonitor));
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// Errors from the add and cancellations both end up here.
			SMDiscoveryPlugin.logException("Cannot add smart manuals.", e);
		}
		// Returns true whether the add succeeded, failed or was cancelled, so the wizard closes in
		// every case.
		return true;
	}

	private List<String> getSelectedPackageIDs(List<CatalogItem> selectedItems) {
		List<String> toAdd = new ArrayList<String>();
		for (CatalogItem item : selectedItems) {
			toAdd.add(item.getId());
		}
		return toAdd;
	}

}

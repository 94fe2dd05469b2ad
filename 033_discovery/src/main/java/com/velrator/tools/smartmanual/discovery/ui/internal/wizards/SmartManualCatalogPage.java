/*
 * Builds the smart manual wizard's catalog page. The page's viewer is a SmartManualCatalogViewer
 * made from the page's catalog, its wizard container and the wizard's configuration.
 */
package com.velrator.tools.smartmanual.discovery.ui.internal.wizards;

import org.eclipse.equinox.internal.p2.discovery.Catalog;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogPage;
import org.eclipse.equinox.internal.p2.ui.discovery.wizards.CatalogViewer;
import org.eclipse.swt.widgets.Composite;

public class SmartManualCatalogPage extends CatalogPage {

	public SmartManualCatalogPage(Catalog catalog) {
		super(catalog);
	}
	
	protected CatalogViewer doCreateViewer(Composite parent) {
		SmartManualCatalogViewer viewer = new SmartManualCatalogViewer(getCatalog(), this, getContainer(), getWizard().getConfiguration());
		// The minimum height of 480 is set before createControl builds the viewer's widgets under
		// the parent.
		viewer.setMinimumHeight(480);
		viewer.createControl(parent);
		return viewer;
	}

}

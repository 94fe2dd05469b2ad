/*
 * Shows the pin number with a per-pin icon in an 80-pixel column.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class PinNumberColumn extends AbstractPinNumberColumn{		
	
	public PinNumberColumn(TreeViewer viewer) {
		super(viewer, 80);

		// Initialize column
		initialize();
	}
	
	@Override
	public String getHeader() {
		return Messages.Pins_PinNumber;
	}

	@Override
	public String getText(PinNumberModel element) {
		return element.getPinNumber();
	}

	/**
	 * Reached through the base getImage(Object), which casts the element; the icon path comes from
	 * the pin model and is loaded from the pin configurator plug-in's resources.
	 */
	@Override
	public Image getImage(PinNumberModel element) {
		return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator",  
			element.getIconPath());
	}
}

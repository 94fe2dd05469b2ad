/*
 * Shows each pin model's remarks as read-only text in a 140-pixel column, because the base class
 * supplies no editing support.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;

import org.eclipse.jface.viewers.TreeViewer;

public class RemarksColumn extends AbstractPinNumberColumn{	
	
	public RemarksColumn(TreeViewer viewer) {
		super(viewer, 140);
		initialize();
	}
	
	@Override
	public String getHeader() {
		return Messages.Pins_Remarks;
	}

	@Override
	public String getText(PinNumberModel element) {
		return element.getRemarks();
	}
}

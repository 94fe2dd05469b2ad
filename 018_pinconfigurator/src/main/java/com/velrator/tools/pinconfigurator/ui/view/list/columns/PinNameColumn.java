/*
 * Shows each pin's function labels as plain, non-editable text in the widest column, 300 pixels,
 * under the localized pin name header.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;

import org.eclipse.jface.viewers.TreeViewer;

public class PinNameColumn extends AbstractPinNumberColumn{	
	
	public PinNameColumn(TreeViewer viewer) {
		super(viewer, 300);
		
		initialize();
	}
	
	@Override
	public String getHeader() {
		return Messages.Pins_PinName;
	}
	
	@Override
	public String getText(PinNumberModel element) {
		return element.getPinFunctionLabels();
	}
}

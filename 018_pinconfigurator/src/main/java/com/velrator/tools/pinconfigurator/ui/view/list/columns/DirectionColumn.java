/*
 * Shows each pin's display direction as plain, non-editable text in an 80-pixel column under the
 * localized direction header.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;

import org.eclipse.jface.viewers.TreeViewer;

public class DirectionColumn extends AbstractPinNumberColumn{
	
	public DirectionColumn(TreeViewer viewer) {
		super(viewer, 80);
		
		initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PinDirection;
	}
	
	@Override
	public String getText(PinNumberModel element) {
		return element.getDisplayDirection();
	}
}

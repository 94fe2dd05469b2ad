/*
 * Lists, for editable pins, the functions that belong to the CGC, DEBUG, TRACE and SYSTEM
 * peripheral groups, and for other pins their function labels. The cell is coloured by the
 * category of an allocated function.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

public class PCDSColumn extends AbstractPinNumberColumn {
	public PCDSColumn(TreeViewer viewer) {
		super(viewer, 120);
		
		initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PCDS;
	}

	@Override
	protected String getText(PinNumberModel element) {
		if (element.isEditable()) {
			PinAllocator pinAllocator = element.getAllocator();
			PinInfo pinInfo = pinAllocator.getPinInfo(element.getPinNumber());
			
			// Matching works on the full peripheral name, so "DEBUG0" still matches the DEBUG
			// pattern. Two matching functions named A and B give "A/B", and no match gives "-".
			return ColumnUtil.transform(pinInfo.getPinFuns().stream()
					.filter(i -> ColumnUtil.isPCDSPeripheral(i.getPeripheralName()))
					.map(FuncInfo::getName));
		}
		
        return element.getPinFunctionLabels();
	}
	
	@Override
	public Color getBackground(Object element) {
		String pinNum = ((PinNumberModel) element).getPinNumber();
		PinAllocator pinAllocator = ((PinNumberModel) element).getAllocator();
		
		for (String functionId : pinAllocator.getAllocatedFuncIds(pinNum)) {
			FuncInfo info = pinAllocator.getFuncInfo(pinNum, functionId);
			
			// There is no dash check here, so a non-editable pin takes the category colour of its
			// first allocated function, whatever its peripheral.
			if (ColumnUtil.isPCDSPeripheral(info.getPeripheralName())
					|| !pinAllocator.getPinInfo(pinNum).isEditable())
				return PreferenceUtil.getSWTColor(info.getCategory());
		}
					
		return null;
	}
}

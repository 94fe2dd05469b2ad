/*
 * Shows the port-pin name of each editable pin and colours the cell when a GPIO function is
 * allocated on that pin. The text comes only from the pin's first listed function, and the
 * background is looked up only when the text is not the placeholder dash.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

public class IOPortsColumn extends AbstractPinNumberColumn {
	
	public IOPortsColumn(TreeViewer viewer) {
		super(viewer, 80);
		
		initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_IOPorts;
	}
	
	@Override
 	protected String getText(PinNumberModel element) {
	    if (element.isEditable()) {
            PinInfo pinInfo = element.getAllocator().getPinInfo(element.getPinNumber());
            // Only the function at index 0 is checked: if its category is not PORT_PIN, the cell
            // shows "-" even when a later function is a port pin.
            FuncInfo funcInfo = (FuncInfo)pinInfo.getPinFuns().get(0);
            if (CategorySetting.PORT_PIN.equals(funcInfo.getCategory())) {
                return funcInfo.getName();
            }
	    }
	    return "-";
	}

	@Override
	public Color getBackground(Object element) {
		if ("-".equals(getText(element))) {
			return null;
		}
		
		String pinNum = ((PinNumberModel) element).getPinNumber();
		PinAllocator pinAllocator = ((PinNumberModel) element).getAllocator();
		
		for (String functionId : pinAllocator.getAllocatedFuncIds(pinNum)) {
			FuncInfo info = pinAllocator.getFuncInfo(pinNum, functionId);
			
			// Compares the raw peripheral name, without stripping trailing digits, and the first
			// GPIO match in allocation order decides the colour.
			if (EnumAltType.GPIO.name().equals(info.getPeripheralName())) {
				return PreferenceUtil.getSWTColor("portPin");
			}
		}
					
		return null;
	}
}

/*
 * For editable pins, shows the name of the pin's first function when its category is the port-pin
 * category. It tints the cell with the port-pin colour when a GPIO function is allocated.
 * Non-editable pins, and pins whose first function is not a port function, show "-" and keep the
 * default background.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

/**
 * Class set Row content and background color <br>
 * <br>
 *
 */
public class IOPortsColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public IOPortsColumn(TreeViewer treeViewer) {
		super(treeViewer, 80);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_IOPorts;
	}

	@Override
	protected String getText(PinNumberModelPresenter model) {
		// if the pin is not editable, return "-"
		if (!model.isEditable()) {
			// Non-editable pins never show a port name here.
			return "-";
		}

		// show the first function only if it is a Port function
		FuncInfo f = model.getAllocator().getPinInfo(model.getPinNumber()).getPinFuns().get(0);
		// Only index 0 is checked, so a port function listed second still yields "-". An empty
		// function list would make get(0) throw.
		return (CategorySetting.PORT_PIN.equals(f.getCategory())) ? f.getName() : "-";
	}

	@Override
	public Color getBackground(Object element) {

		// Assign color
		if ("-".equals(this.getText(element))) {
			return null;
		}
		String pinNumber = ((PinNumberModelPresenter) element).getPinNumber();
		PinAllocator pinAllocator = ((PinNumberModelPresenter) element).getAllocator();
		Iterable<String> funcs = pinAllocator.getAllocatedFuncIds(pinNumber);

		// The first allocated function whose peripheral name equals GPIO exactly decides the
		// colour. The key is the fixed "portPin" string, not that function's category.
		for (String funcId : funcs) {
			FuncInfo fun = pinAllocator.getFuncInfo(pinNumber, funcId);
			if (EnumAltType.GPIO.name().equals(fun.getPeripheralName())) {
				return UIPreferenceUtil.getSWTColor("portPin");
			}
		}

		return null;
	}
}

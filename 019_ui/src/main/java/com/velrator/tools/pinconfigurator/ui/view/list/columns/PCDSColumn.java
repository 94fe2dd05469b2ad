/*
 * For editable pins, lists the names of functions whose peripheral matches the CGC, DEBUG, TRACE
 * or SYSTEM prefixes, joined with '/'. Non-editable pins show the presenter's function labels
 * instead. The background uses the category of the first allocated function that is such a
 * peripheral or that sits on a non-editable pin.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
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
public class PCDSColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public PCDSColumn(TreeViewer treeViewer) {
		super(treeViewer, 120);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PCDS;
	}

	@Override
	protected String getText(PinNumberModelPresenter model) {
		// Uses the raw peripheral name, so CGC0 matches. For example, A on CGC0 and B on DEBUG
		// give "A/B", and no match gives "-".
		if (model.isEditable()) {
			return ColumnUtil.transform(model.getAllocator().getPinInfo(model.getPinNumber()).getPinFuns().stream()
					.filter(f -> ColumnUtil.isPCDSPeripheral(f.getPeripheralName())).map(FuncInfo::getName));
		}
		return model.getPinFunctionLabels();
	}

	@Override
	public Color getBackground(Object element) {
		// No "-" check comes first. A non-editable pin therefore takes its first allocated
		// function's colour whatever its peripheral. An editable pin with no PCDS function
		// allocated gets null.
		String pinNumber = ((PinNumberModelPresenter) element).getPinNumber();
		PinAllocator pinAllocator = ((PinNumberModelPresenter) element).getAllocator();
		Iterable<String> funcs = pinAllocator.getAllocatedFuncIds(pinNumber);

		for (String funcId : funcs) {
			FuncInfo fun = pinAllocator.getFuncInfo(pinNumber, funcId);
			// Non-editable pins take the color of their first allocated function
			if (ColumnUtil.isPCDSPeripheral(fun.getPeripheralName())
					|| !pinAllocator.getPinInfo(pinNumber).isEditable()) {
				return UIPreferenceUtil.getSWTColor(fun.getCategory());
			}
		}
		return null;
	}
}

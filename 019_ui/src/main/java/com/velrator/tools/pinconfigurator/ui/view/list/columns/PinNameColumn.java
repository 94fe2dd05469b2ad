/*
 * Read-only, 300-wide column showing the presenter's function labels for each pin. The PCDS column
 * falls back to this same text for non-editable pins.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Pin Name column class <br>
 * <br>
 *
 */
public class PinNameColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public PinNameColumn(TreeViewer treeViewer) {
		super(treeViewer, 300);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PinName;
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		return model.getPinFunctionLabels();
	}
}

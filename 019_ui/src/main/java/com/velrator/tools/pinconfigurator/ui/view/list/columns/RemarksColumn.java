/*
 * Read-only, 140-wide column showing the presenter's remarks text for each pin. No editing support
 * is supplied, so the base class attaches null and the cells stay read-only.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Class set Row content and background color <br>
 * <br>
 *
 */
public class RemarksColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public RemarksColumn(TreeViewer treeViewer) {
		super(treeViewer, 140);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_Remarks;
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		return model.getRemarks();
	}
}

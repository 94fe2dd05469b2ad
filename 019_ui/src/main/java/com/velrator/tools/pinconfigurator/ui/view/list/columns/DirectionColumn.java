/*
 * Read-only, 80-wide column showing each presenter's display direction. It supplies no editing
 * support, so the base class's null is attached and its cells are not editable.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Direction column class <br>
 * <br>
 *
 */
public class DirectionColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public DirectionColumn(TreeViewer treeViewer) {
		super(treeViewer, 80);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PinDirection;
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		// Set Direction string
		return model.getDisplayDirection();
	}
}

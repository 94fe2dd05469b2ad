/*
 * Read-only, 80-wide column showing each pin number with an icon. The icon is loaded from the UI
 * plug-in at the path the presenter supplies. Like every column here, its text colour comes from
 * the presenter's colour through the base class.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Pin Number column class <br>
 * <br>
 *
 */

public class PinNumberColumn extends AbstractPinNumberColumn {

	/**
	 * @param treeViewer
	 */
	public PinNumberColumn(TreeViewer treeViewer) {
		super(treeViewer, 80);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PinNumber;
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		return model.getPinNumber();
	}

	/**
	 * Overriding the presenter-typed variant keeps the base class's Object getImage, which casts
	 * the row and delegates here.
	 */
	@Override
	public Image getImage(PinNumberModelPresenter model) {
		return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", model.getIconPath());
	}
}

/*
 * Binds the base extracted view to this class's ID, which keys extracting and restoring the editor
 * control.
 */
package com.velrator.tools.pinconfigurator.ui.view.extracted;

public class PinNumExtractedView extends AbstractExtractedView {
	public static final String ID = "com.velrator.tools.pinconfigurator.ui.view.PinNumExtractedView";

	@Override
	protected String getViewId() {
		return ID;
	}

}

package com.velrator.tools.fitconfigurator;

import com.velrator.tools.fitconfigurator.controller.FITGenerator;
import com.velrator.tools.fitconfigurator.controller.PinGenerator;
import com.velrator.tools.fitconfigurator.settings.SessionManager;
import com.velrator.tools.fitconfigurator.views.FITView;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class FITPartListener implements IPartListener {

	@Override
	public void partActivated(IWorkbenchPart part) {

	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {

	}

	/**
	 * Fires on partClosed of a workbench part. When the closed part belongs to the
	 * FIT configurator, this event allows to follow any actions that are to be
	 * performed on closure of FIT configurator.
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		// Teardown runs only when the closed part's string form contains the plugin package name;
		// any other part closing is ignored. The stops run in this sequence: both generators, then
		// the session, then the view.
		if (part.toString().contains("com.velrator.tools.fitconfigurator")) {
			FITGenerator.stop();
			PinGenerator.stop();

			SessionManager.stop();

			FITView.stop();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {

	}

	@Override
	public void partOpened(IWorkbenchPart part) {

	}
}

/*
 * Keeps the problem view and the configurator registry in step with a single editor. The listener
 * holds one configurator. When that configurator's editor is activated, it recomputes problem
 * markers from the configurator's function model. When the editor closes, it unregisters the
 * configurator. All other part events are ignored.
 */
package com.velrator.tools.pinconfigurator.listener;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.pinfunc.problem.ProblemViewService;

import java.util.Objects;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class EditorListener implements IPartListener {

	private PinConfigurator pincfg;

	public EditorListener(PinConfigurator pincfg) {
		this.pincfg = pincfg;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (!isSamePart(part)) {
			return;
		}
        ProblemViewService.updateContent(pincfg.getPinFunctionModel());
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// Nothing
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		if (!isSamePart(part)) {
			return;
		}
		PinConfigurator.removeInstance(pincfg);
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// Nothing
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		// Nothing
	}

	/**
	 * A part matches only if the configurator registered for the part, adapted to an editor,
	 * equals this listener's configurator by Objects.equals.
	 */
	private boolean isSamePart(IWorkbenchPart part) {
		IEditorPart editor = (IEditorPart) Adapters.adapt(part, IEditorPart.class);
		return Objects.equals(pincfg, PinConfigurator.getInstance(editor));
	}

}

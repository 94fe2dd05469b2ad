package com.velrator.tools.pinconfigurator.ui.listener;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;

import java.util.Objects;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * EditorListener of PinConfigurator.
 */
public class EditorListener implements IPartListener {

	/** PinConfigurator Instance for the  Editor. */
	private PinConfigurator pincfg;

	/**
	 * Constructor use PinConfigurator Instance.
	 *
	 * @param pincfg PinConfigurator Instance.
	 */
	public EditorListener(PinConfigurator pincfg) {
		this.pincfg = pincfg;
	}



	/**
	 * partActivated event of IPartListener for PinConfigurator.
	 *
	 * @param part IWorkbenchPart
	 */
	@Override
	public void partActivated(IWorkbenchPart part) {
		if(!isSamePart(part)) {
			return;
		}
		// Activating this configurator's own editor refreshes the problem view with its model, so
		// the view tracks the active editor.
		ProblemViewService.updateContent(pincfg.getPinFunctionModel());
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {

	}

	/**
	 * partClosed event of IPartListener for PinConfigurator.
	 *
	 * @param part IWorkbenchPart
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		if(!isSamePart(part)) {
			return;
		}
		// Closing the owning editor unregisters this configurator instance; closes of other parts
		// are ignored.
		PinConfigurator.removeInstance(pincfg);
	}

	@Override
	public void partOpened(IWorkbenchPart part) {

	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {

	}
	
	/**
	 * A part counts as ours only when it adapts to an editor whose configurator instance equals
	 * this listener's.
	 */
	private boolean isSamePart(IWorkbenchPart part) {
		IEditorPart editor = Adapters.adapt(part, IEditorPart.class);
		return Objects.equals(pincfg, PinConfiguratorUI.getPinConfiguratorInstance(editor));
	}

}

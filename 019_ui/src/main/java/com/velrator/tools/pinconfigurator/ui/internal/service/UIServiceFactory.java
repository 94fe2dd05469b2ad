/*
 * Supplies the UI-side services a PinConfigurator uses: its editor UI, problem reporting to the
 * problem view, pin update notices and a scheduler for UI work.
 */
package com.velrator.tools.pinconfigurator.ui.internal.service;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.api.internal.IProblemReporter;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.api.internal.IUIServiceFactory;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.util.UIOperationDelegate;

import java.util.function.Consumer;

/**
 * Provides UI services for PinConfigurator plug-ins.
 */
public class UIServiceFactory implements IUIServiceFactory {

	@Override
	public IPinConfiguratorUI createPinConfiguratorUI(
			PinConfigurator pincfg, Object editor, String helpContextId) {
		return new PinConfiguratorUI(pincfg, editor, helpContextId);
	}

	@Override
	public IProblemReporter getProblemReporter() {
		// Each call returns a new reporter, which has no fields, so callers need not share one.
		return new ProblemReporterImpl();
	}

	@Override
	public IUIEventNotifier getIUIEventNotifier() {
		return new EclipseUIEventNotifier();
	}

	@Override
	public Consumer<Runnable> getUIScheduler() {
		// Each call creates its own delegate, bound into the returned consumer.
		UIOperationDelegate uiDelegator = UIOperationDelegate.createInstance();
		// The consumer passes every Runnable it receives to that delegate's asyncExec.
		return uiDelegator::asyncExec;
	}

}

/*
 * Implements the UI service factory with every method returning null, so no UI, problem reporter,
 * event notifier or scheduler is created and each call gives the caller null.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;

import java.util.function.Consumer;

/**
 * A no-op {@link IUIServiceFactory} implementation.
 */
public class NullUIServiceFactory implements IUIServiceFactory {

	@Override
	public IPinConfiguratorUI createPinConfiguratorUI(PinConfigurator pinConfigurator, Object editor,
			String helpContextId) {
		return null;
	}

	@Override
	public IProblemReporter getProblemReporter() {
		return null;
	}

	@Override
	public IUIEventNotifier getIUIEventNotifier() {
		return null;
	}

	@Override
	public Consumer<Runnable> getUIScheduler() {
		return null;
	}

}

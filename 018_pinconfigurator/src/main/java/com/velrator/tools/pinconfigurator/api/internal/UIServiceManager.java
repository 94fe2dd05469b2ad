package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class responsible for obtaining a UI service factory.
 */
public final class UIServiceManager {

	/**
	 * Eager creation runs extension discovery during class initialisation.
	 */
	private static final UIServiceManager INSTANCE = new UIServiceManager();

	private IUIServiceFactory uiServiceFactory;

	private UIServiceManager() {
		// The null factory is installed first so that absent or failed discovery leaves a usable
		// default.
		uiServiceFactory = new NullUIServiceFactory();
		discoverUIServiceFactory();
	}

	/**
	 * @return Instance of UIServiceManager
	 */
	public static UIServiceManager getInstance() {
		return INSTANCE;
	}

	/**
	 *
	 * Sets UI Service Factory. If the given UI Service Factory is non-null, set it
	 * as factory.<br>
	 * If a UI Service Factory is already registered prior, than this method should
	 * overwrite it.
	 *
	 * @param factory a UI Service factory
	 */
	public void setUIServiceFactory(IUIServiceFactory factory) {
		// A null argument is ignored and the current factory is kept.
		if (null != factory) {
			this.uiServiceFactory = factory;
		}
	}

	/**
	 *
	 * @return UI Service Factory
	 */
	public IUIServiceFactory getUIServiceFactory() {
		return this.uiServiceFactory;
	}

	/**
	 * @return Instance of problem reporter. If the factory provides no problem reporter, return
	 *         (Reference 'NoOp' Object) -> IProblemReporter.NoOp
	 */
	public IProblemReporter getProblemReporter() {
		// Callers never receive null; a missing reporter becomes the NoOp reporter.
		return null != uiServiceFactory.getProblemReporter() ? uiServiceFactory.getProblemReporter() : IProblemReporter.NoOp;
	}

	/**
	 * @return Instance of UI event notifier. If the factory provides no UI event notifier, return
	 *         (Reference 'NoOp' Object) -> IUIEventNotifier.NoOp
	 */
	public IUIEventNotifier getUIEventNotifier() {
		return null != uiServiceFactory.getIUIEventNotifier() ? uiServiceFactory.getIUIEventNotifier() : IUIEventNotifier.NoOp;
	}

	/**
	 * @param pincfg        the pincfg core
	 * @param editor        the editor instance
	 * @param helpContextId help context string
	 *
	 * @return Instance of Pin Configurator UI
	 */
	public IPinConfiguratorUI createPinConfiguratorUI(PinConfigurator pincfg, Object editor, String helpContextId) {
		return uiServiceFactory.createPinConfiguratorUI(pincfg, editor, helpContextId);
	}

	/**
	 * @return Instance of UI Scheduler
	 */
	public Consumer<Runnable> getUIScheduler() {
		Consumer<Runnable> uiScheduler = uiServiceFactory.getUIScheduler();
		// The fallback scheduler drops the task without running it.
		return null != uiScheduler ? uiScheduler : task->{};
	}

	private void discoverUIServiceFactory() {
		try {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			// Without an extension registry the default factory stays.
			if (reg == null) {
				return;
			}
			IExtensionPoint ep = reg.getExtensionPoint("com.velrator.tools.pinconfigurator.uiServiceFactory");
			if (ep == null) {
				return;
			}
			IConfigurationElement[] configurationElements = ep.getConfigurationElements();
			if (configurationElements.length == 0) {
				return;
			}
			// Only the first "uiServiceFactory" element is considered
			for (IConfigurationElement e : configurationElements) {
				// The first element with this name ends the search even when it has no class
				// attribute or creates an object that is not an IUIServiceFactory; later elements
				// are never tried.
				if ("uiServiceFactory".equals(e.getName())) {
					final String className = e.getAttribute("class");
					if (className != null) {
						Object factory = e.createExecutableExtension("class");
                        if(factory instanceof IUIServiceFactory) {
                            uiServiceFactory = (IUIServiceFactory) factory;
                        }
					}
					return;
				}
			}
		} catch (CoreException e) {
			// The default factory remains in place when creating the extension fails.
			PinConfiguratorUtil.logException("Failed to discover UI service factory", e);
		}
	}

}

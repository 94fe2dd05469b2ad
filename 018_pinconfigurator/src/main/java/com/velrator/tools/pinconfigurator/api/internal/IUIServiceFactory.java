package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;

import java.util.function.Consumer;

/**
 * Factory interface for creating and managing UI-related services
 * for the Pin Configurator.
 */
public interface IUIServiceFactory {

    /**
     * Creates an instance of IPinConfiguratorUI for the given PinConfigurator.
     *
     * @param pinConfigurator the PinConfigurator instance to be managed by the UI
     * @param parent the parent object (typically an editor part or composite)
     * @param helpContextId the help context ID to associate with the UI
     * @return an IPinConfiguratorUI instance, or null if unavailable
     */
    IPinConfiguratorUI createPinConfiguratorUI(PinConfigurator pinConfigurator,
                                               Object parent,
                                               String helpContextId);

    /**
     * Returns the instance of IProblemReporter for reporting validation or model problems.
     *
     * @return the IProblemReporter instance
     */
    IProblemReporter getProblemReporter();

    /**
     * Returns the instance of IUIEventNotifier for posting UI update events.
     *
     * @return the IUIEventNotifier instance
     */
    IUIEventNotifier getIUIEventNotifier();

    /**
     * Returns the scheduler responsible for running UI-related code on the correct thread.
     *
     * @return a Consumer of Runnable tasks for executing code on the UI thread
     */
    Consumer<Runnable> getUIScheduler();
}

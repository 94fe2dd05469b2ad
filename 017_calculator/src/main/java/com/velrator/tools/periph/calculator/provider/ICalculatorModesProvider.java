package com.velrator.tools.periph.calculator.provider;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Interface to be implemented by classes that provide the list of calculator modes.
 * <p>
 * Provider objects should notify their listeners when their configuration changes and the modes need to be reloaded.
 */
public interface ICalculatorModesProvider {

    /**
     * Set the provider name.
     *
     * @param name
     *            The provider name.
     */
    void setName(String name);

    /**
     * Get the provider-specific name.
     *
     * @return The provider-specific name. Never <code>null</code>.
     */
    String getName();

    /**
     * Get the calculator modes supported by the specified projects.
     *
     * @param projects
     *            The projects.
     * @return The calculator modes supported by the specified projects. May be empty. Never <code>null</code>.
     */
    List<ICalculatorMode> getModes(List<IProject> projects);

    /**
     * Implemented by classes that are notified when a specific {@link ICalculatorModesProvider}'s calculator modes has
     * changed.
     */
    interface IListener {
        /**
         * Notifies the listener that the specified modesProvider has changed its calculator modes.
         *
         * @param modesProvider
         *            The modes provider that changed.
         */
        void modesChanged(ICalculatorModesProvider modesProvider);
    }

    /**
     * Add a listener to this modes provider.
     * <p>
     * A listener is notified when this modes provider's configuration changes, and the modes need to be reloaded.
     *
     * @param listener
     *            The listener to add.
     */
    void addListener(IListener listener);

    /**
     * Remove a listener from this modes provider.
     *
     * @param listener
     *            The listener to remove.
     */
    void removeListener(IListener listener);

}

package com.velrator.tools.periph.calculator.provider;

import java.util.List;

/**
 * Describes one calculator mode: its display name, description, input and output values, script
 * and value resolver.
 */
public interface ICalculatorMode {

    /**
     * Get the display name for this calculator mode.
     *
     * @return The display name for this calculator mode. Never <code>null</code>.
     */
    String getDisplay();

    /**
     * Get a description for this calculator mode.
     *
     * @return The description for this value, or <code>null</code> if no description is available.
     */
    String getDescription();

    /**
     * Get the list of inputs for this calculator mode.
     *
     * @return The list of inputs for this calculator mode. May be empty. Never <code>null</code>.
     */
    List<ICalculatorInputValue> getInputs();

    /**
     * Get the list of outputs for this calculator mode.
     *
     * @return The list of outputs for this calculator mode. May be empty. Never <code>null</code>.
     */
    List<ICalculatorOutputValue> getOutputs();

    /**
     * Get the script for this calculator mode.
     *
     * @return The script for this calculator mode. Never <code>null</code>.
     */
    String getScript();

    /**
     * Get the resolver for this mode. Defaults to the identity resolver.
     */
    default IValueResolver getResolver() {
        // Modes may override this to transform values. The default returns each string unchanged,
        // so "10" stays "10".
        return IValueResolver.identity();
    }

}

package com.velrator.tools.periph.calculator.provider;

/**
 * Represents a calculator value.
 */
public interface ICalculatorValue {

    /**
     * Get the variable name for this value.
     *
     * @return The variable name for this value. Never <code>null</code>.
     */
    String getVariableName();

    /**
     * Get the display name for this value.
     *
     * @return The display name for this value. Never <code>null</code>.
     */
    String getDisplay();

    /**
     * Get a description for this value.
     *
     * @return The description for this value, or <code>null</code> if no description is available.
     */
    String getDescription();

}

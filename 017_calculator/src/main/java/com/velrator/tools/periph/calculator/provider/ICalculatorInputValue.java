package com.velrator.tools.periph.calculator.provider;

/**
 * Calculator input value with an initial value and a flag that hides it.
 */
public interface ICalculatorInputValue extends ICalculatorValue {

    /**
     * Get the initial value for this input value.
     *
     * @return The initial value for this input. Never <code>null</code>.
     */
    String getInitialValue();

    /**
     * Determine if the value should be hidden.
     *
     * @return <code>true</code> if hidden; <code>false</code> otherwise.
     */
    boolean isHidden();
}

package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorValue;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Back-end for interacting with calculator equations
 */
public interface ICalculatorModeEvaluator {

    /**
     * Interface for receiving notifications of events from this calculator
     */
    public interface IEvaluatorListener {
        /**
         * Notification of a model data change
         * @param type the type of change
         */
        public void modelChanged(EventType type);
    }
    
    /**
     *  Model event types
     */
    public static enum EventType {
        /**
         * Calculator inputs have changed
         */
        INPUTS_CHANGED,
        
        /**
         * Calculator outputs have changed
         */
        OUTPUTS_CHANGED;
    }

    /**
     * Get user input values
     * @return unmodifiable map
     */
    public Map<ICalculatorInputValue, String> getInputs();
    
    /**
     * Get output values
     * @return unmodifiable map
     */
    public Map<ICalculatorOutputValue, String> getOutputs();
    
    /**
     * Set a particular input value
     * @param var the variable
     * @param value the new value
     */
    public void setValue(ICalculatorInputValue var, String value);

    /**
     * Get the overall status of the calculator. If all values are valid, this is the status of the evaluation.
     * If there was a problem with one or more of the inputs, this status will be an ERROR.
     * @return calculator status
     */
    public IStatus getStatus();
    
    /**
     * Get the status of an individual value
     * @param var the variable
     * @return the status of the variable
     */
    public IStatus getStatus(ICalculatorValue var);
    
    /**
     * Perform the calculation specified by the model's mode
     */
    public void evaluate();
    
    /**
     * Get the mode associated with this evaluator
     * @return the calculator mode
     */
    public ICalculatorMode getMode();
    
    /**
     * Add a listener
     * @param listener the listener
     */
    public void addListener(IEvaluatorListener listener);
    
    /**
     * Remove a listener
     * @param listener the listener
     */
    public void removeListener(IEvaluatorListener listener);
    
    /**
     * Clean up on destruction
     */
    public void dispose();
}

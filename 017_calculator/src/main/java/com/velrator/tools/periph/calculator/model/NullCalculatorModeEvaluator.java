/*
 * Stands in for an evaluator when no mode is chosen. It has no inputs or outputs and ignores
 * values, evaluation and listeners. Every status is an ERROR saying that no calculator is
 * selected, so callers can treat it like a real evaluator without null checks.
 */
package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.BundleUtils;
import com.velrator.tools.periph.calculator.Messages;
import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NullCalculatorModeEvaluator implements ICalculatorModeEvaluator {

    /**
     * One shared instance is enough because the class has no state.
     */
    public static final NullCalculatorModeEvaluator INSTANCE = new NullCalculatorModeEvaluator();
    
    private NullCalculatorModeEvaluator() {}

    /**
     * Values are dropped, so getInputs always stays empty.
     */
    @Override
    public void setValue(ICalculatorInputValue var, String value) { }
    
    @Override
    public Map<ICalculatorInputValue, String> getInputs() { return Collections.emptyMap(); }
    
    @Override
    public Map<ICalculatorOutputValue, String> getOutputs() { return Collections.emptyMap(); }
    
    /**
     * A new ERROR status is built on each call, and it is the same for the calculator and for
     * every variable.
     */
    @Override
    public IStatus getStatus() { return new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_NoCalculatorSelected); }
    
    @Override
    public IStatus getStatus(ICalculatorValue var) { return new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_NoCalculatorSelected); }
    
    @Override
    public void evaluate() { }
    
    @Override
    public void addListener(IEvaluatorListener listener) { }
    
    @Override
    public void removeListener(IEvaluatorListener listener) { }
    
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Placeholder mode with empty text, no variables and an empty script, so callers reading
     * getMode never get null.
     */
    private static final ICalculatorMode NULL_MODE = new ICalculatorMode() {
        @Override public String getDisplay() { return EMPTY_STRING; }
        @Override public String getDescription() { return EMPTY_STRING; }
        @Override public List<ICalculatorInputValue> getInputs() { return Collections.emptyList(); }
        @Override public List<ICalculatorOutputValue> getOutputs() { return Collections.emptyList(); }
        @Override public String getScript() { return EMPTY_STRING; }
    };
    
    @Override
    public ICalculatorMode getMode() { return NULL_MODE; }
    
    /**
     * Nothing is held, so there is nothing to release and the instance stays usable.
     */
    @Override
    public void dispose() { }

}

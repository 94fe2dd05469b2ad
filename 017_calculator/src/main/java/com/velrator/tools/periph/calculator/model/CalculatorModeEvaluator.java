/*
 * Runs a calculator mode's script in a JavaScript engine and keeps the input values, output
 * results and per-variable statuses between runs. Inputs start from the mode's initial values
 * passed through its resolver and change only through setValue. setValue notifies listeners but
 * does not recompute, so evaluate must be called to refresh outputs. Each evaluate builds a new
 * EvalContext, defines every input, declares every output, runs the mode script, reads each output
 * back and then fires OUTPUTS_CHANGED. getStatus combines the per-variable statuses with the
 * script's own result.
 */
package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.BundleUtils;
import com.velrator.tools.periph.calculator.Messages;
import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorValue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.Status;

/**
 * Evaluate equations used by the calculator back-end
 */
public class CalculatorModeEvaluator implements ICalculatorModeEvaluator {

    /**
     * Class for storing the result of an output evaluation
     */
    private static class OutputValueResult {
        /**
         * OK when the output read back was non-null, otherwise a WARNING.
         */
        public final IStatus status;
        /**
         * Text form of the output as shown to the user, for example "3" or "2.5".
         */
        public final String value;
        public OutputValueResult(IStatus status, String value) {
            this.status = status;
            this.value = value;
        }
    }
    
    /**
     * Class to wrap JS engine
     */
    private static class EvalContext {
        /**
         * Stays null when no JavaScript ScriptEngineFactory service is available; every later step
         * then returns an error status instead of throwing.
         */
        private ScriptEngine fEngine;
        public EvalContext() {
            // ServiceCaller.callOnce looks up one service matching the filter, runs the lambda
            // with it and returns false when none is found.
            boolean success = ServiceCaller.callOnce(EvalContext.class, ScriptEngineFactory.class, "(engine.name=JavaScript)", sef -> { //$NON-NLS-1$
                fEngine = sef.getScriptEngine();
            });
            if (!success) {
                BundleUtils.log(Status.error("Error getting ScriptEngineFactory")); //$NON-NLS-1$
            }
        }
        
        /**
         * Add an input variable and value to the evaluation
         * @param varName variable name
         * @param value value
         * @return status of the definition
         */
        public IStatus defineInput(String varName, String value) {
            // The value is pasted in as script text, so it is evaluated as an expression; text
            // that is not valid script makes eval fail and gives that input an ERROR status.
            return evaluateScriptlet("var " + varName + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        /**
         * Declare an output variable
         * @param varName variable name
         * @return status of the declaration
         */
        public IStatus declareOutput(String varName) {
            // Declaring each output first means it exists in the engine even if the script never
            // assigns it.
            return evaluateScriptlet("var " + varName); //$NON-NLS-1$
        }
        
        /**
         * Run an equation
         * @param script the equation
         * @return status of the evaluation
         */
        public IStatus evaluateScript(String script) { return evaluateScriptlet(script); }

        /**
         * Retrieve the value of an output variable
         * @param varName the variable name whose value to get
         * @return the status and value of the variable
         */
        public OutputValueResult getOutputValue(String varName) {
            // Stays null when there is no engine, which leads to the WARNING status below.
            Object value = null;
            if (fEngine != null) {
                value = fEngine.get(varName);
            }
            // If value is a whole number, force to long; else leave as double
            if (value instanceof Double) {
                try {
                    value = new BigDecimal(((Double)value).doubleValue()).longValueExact();
                } catch (ArithmeticException | NumberFormatException isFractional) {
                    // Value is fractional or not finite; leave as double
                }
            }
            // A null value still yields the text "null" from String.valueOf, paired with a WARNING
            // status.
            return new OutputValueResult((value != null ? Status.OK_STATUS : new Status(IStatus.WARNING, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_OutputIsNull)), String.valueOf(value));
        }

        /**
         * Evaluate a scriptlet (only used privately)
         * @param scriptlet the scriptlet
         * @return status of the evaluation
         */
        private IStatus evaluateScriptlet(String scriptlet) {
            // Every public step goes through here, so a missing engine gives an error status for
            // each of them rather than a NullPointerException.
            if (fEngine == null) {
                return Status.error("ScriptEngine is null"); //$NON-NLS-1$
            }
            try {
                fEngine.eval(scriptlet);
            } catch (ScriptException ex) {
                // Script errors are returned as statuses instead of being thrown, so evaluate
                // always runs to the end and fires its event.
                return new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, ex.getMessage(), ex);
            }
            return Status.OK_STATUS;
        }
    }




    private final ListenerList<IEvaluatorListener> fListeners = new ListenerList<IEvaluatorListener>();
    private final ICalculatorMode fMode;
    /**
     * Input text keyed by variable, in the order the mode lists them.
     */
    private final Map<ICalculatorInputValue, String> fInputs;
    /**
     * Output text keyed by variable; every output of the mode is present from construction on.
     */
    private final Map<ICalculatorOutputValue, String> fOutputs;
    /**
     * Holds the status of each input and output from the last evaluate; it is empty until the
     * first run.
     */
    private Map<ICalculatorValue, IStatus> fStatuses;
    /**
     * Starts as an ERROR so getStatus reports "not evaluated" until evaluate has run once.
     */
    private IStatus fEvalStatus = new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_NotEvaluated);

    /**
     * Constructor
     * @param mode the mode for this instance
     */
    public CalculatorModeEvaluator(ICalculatorMode mode) {
        fMode = mode;
        // Initialize data storage and statuses
        fInputs = mode.getInputs().stream().collect(
            LinkedHashMap::new,
            (map, i) -> map.put(i, mode.getResolver().apply(i.getInitialValue())),
            Map::putAll);
        // Outputs start as empty strings until the first evaluate.
        fOutputs = mode.getOutputs().stream().collect(
            LinkedHashMap::new,
            (map, o) -> map.put(o, ""), //$NON-NLS-1$
            Map::putAll);
        fStatuses = new HashMap<ICalculatorValue, IStatus>();
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#evaluate()
     */
    @Override
    public void evaluate() {
        // Create a new JS context
        EvalContext context = new EvalContext();
        // Inputs are defined with their current values
        for (Map.Entry<ICalculatorInputValue, String> entry : fInputs.entrySet()) {
            // Inputs are defined before the script runs so the script can read them; each input's
            // status replaces the one from the previous run.
            fStatuses.put(entry.getKey(), context.defineInput(entry.getKey().getVariableName(), entry.getValue()));
        }
        // Outputs are declared as empty variables
        for (ICalculatorOutputValue var : fOutputs.keySet()) {
            // Each output's declaration status is stored first, and the read-back status is merged
            // into it below.
            fStatuses.put(var, context.declareOutput(var.getVariableName()));
        }
        // Evaluate the equation
        fEvalStatus = context.evaluateScript(fMode.getScript());
        // Save the outputs and their new statuses
        for (ICalculatorOutputValue var : new HashSet<ICalculatorOutputValue>(fOutputs.keySet())) {
            // The loop walks a copy of the key set while values are written back into fOutputs.
            OutputValueResult result = context.getOutputValue(var.getVariableName());
            // The worse of the declaration and read-back statuses is kept. A failed declaration
            // (ERROR, severity 4) followed by an OK read stays ERROR. An OK declaration followed
            // by a null read becomes WARNING.
            fStatuses.merge(var, result.status, (sOld, sNew) -> sNew.getSeverity() > sOld.getSeverity() ? sNew : sOld);
            fOutputs.put(var, result.value);
        }
        // Fired only after every output and status is stored, so listeners see a complete result.
        fireEvent(EventType.OUTPUTS_CHANGED);
    }
    
    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#getMode()
     */
    @Override
    public ICalculatorMode getMode() { return fMode; }


    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#getInputs()
     */
    @Override
    public Map<ICalculatorInputValue, String> getInputs() { return Collections.unmodifiableMap(fInputs); }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#getOutputs()
     */
    @Override
    public Map<ICalculatorOutputValue, String> getOutputs() { return Collections.unmodifiableMap(fOutputs); }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#setValue(com.velrator.tools.periph.calculator.provider.ICalculatorInputValue, java.lang.String)
     */
    @Override
    public void setValue(ICalculatorInputValue var, String value) {
        // Variables that do not belong to this mode are ignored silently; an accepted value only
        // takes effect at the next evaluate.
        if (fInputs.containsKey(var)) {
            fInputs.put(var, value);
            fireEvent(EventType.INPUTS_CHANGED);
        }
    }


    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#getStatus()
     */
    @Override
    public IStatus getStatus() {
        // Input errors replace the script's status only when the script also failed. If input "x"
        // fails and the script then errors, the general input-errors message is returned. If the
        // script still succeeds, fEvalStatus (OK) is returned.
        if (!fEvalStatus.isOK() && fStatuses.entrySet().stream()
            .filter(e -> e.getKey() instanceof ICalculatorInputValue)
            .anyMatch(e -> !e.getValue().isOK()))
        {
            return new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_InputValueErrors);
        }
        return fEvalStatus;
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#getStatus(com.velrator.tools.periph.calculator.provider.ICalculatorValue)
     */
    @Override
    public IStatus getStatus(ICalculatorValue var) {
        // Before the first evaluate the map is empty, so every variable is reported as unknown.
        IStatus status = fStatuses.get(var);
        if (status == null) {
            status = new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID, Messages.PeriphCalc_UnknownVar + " \"" + var.getDisplay() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return status;
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#addListener(com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator.IEvaluatorListener)
     */
    @Override
    public void addListener(IEvaluatorListener listener) {
        // ListenerList ignores a listener that is already registered.
        fListeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#removeListener(com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator.IEvaluatorListener)
     */
    @Override
    public void removeListener(IEvaluatorListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Fire event for listeners
     * @param type the event type
     */
    private void fireEvent(EventType type) {
        // Listeners are called synchronously on the thread that changed the model.
        fListeners.forEach(l -> l.modelChanged(type));
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator#dispose()
     */
    @Override
    public void dispose() {
        // Only the listeners are dropped; values and statuses remain readable.
        fListeners.clear();
    }
}

package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Calculator data repository front-end class.
 */
public interface ICalculatorModel {
    /**
     * Create a calculator instance, using the given calculator mode
     * @param mode the mode 
     * @return new evaluator, or NullCalculator, if no mode given 
     */
    public ICalculatorModeEvaluator createEvaluator(ICalculatorMode mode);

    /**
     * Get modes providers
     * @return list of modes providers
     */
    public List<ICalculatorModesProvider> getProviders();
    
    /**
     * Get modes provided by the provider
     * @param provider the provider
     * @return list of modes
     */
    public List<ICalculatorMode> getModes(ICalculatorModesProvider provider);

    /**
     * Set the projects to use as context for the data model
     * @param projects the projects
     */
    public void setProjects(List<IProject> projects);
    
    /**
     * Add a listener to the model changes
     * @param listener the listener to add
     */
    public void addListener(ICalculatorModelListener listener);
    
    /**
     * Remove a listener from model changes
     * @param listener  the listener to remove
     */
    public void removeListener(ICalculatorModelListener listener);

    /**
     * Clean up on destruction
     */
    public void dispose();
}

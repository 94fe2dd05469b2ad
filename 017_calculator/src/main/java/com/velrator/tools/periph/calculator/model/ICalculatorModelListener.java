package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider;

/**
 * Interface for anything wanting to listen to changes in the data model
 */
public interface ICalculatorModelListener {

    /**
     * Calculator modes have been updated
     * @param provider the provider that changed
     */
    public void modesChanged(ICalculatorModesProvider provider);

    /**
     * Projects being observed have changed
     */
    public void projectsChanged();
}

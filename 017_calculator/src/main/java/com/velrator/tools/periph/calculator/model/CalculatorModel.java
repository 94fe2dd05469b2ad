/*
 * Keeps the mode providers and the current project set, and passes provider and project changes on
 * to model listeners. On construction it registers itself with every provider and then forwards
 * their modesChanged calls unchanged. Modes are always requested for the current projects. dispose
 * must be called to unregister from the providers.
 */
package com.velrator.tools.periph.calculator.model;

import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;

/**
 * Calculator model
 */
public class CalculatorModel implements ICalculatorModel, ICalculatorModesProvider.IListener {

    private final ListenerList<ICalculatorModelListener> fListeners = new ListenerList<ICalculatorModelListener>();

    /**
     * A copy, so later changes to the caller's list do not change which providers are used or
     * unregistered.
     */
    private final List<ICalculatorModesProvider> fProviders;
    /**
     * Replaced as a whole rather than mutated; it is empty until setProjects is called.
     */
    private Set<IProject> fProjects;
    
    
    /**
     * Constructor
     * @param modeProviders the available modes providers
     */
    public CalculatorModel(List<ICalculatorModesProvider> modeProviders) {
        fProviders = new ArrayList<ICalculatorModesProvider>(modeProviders);
        // Providers keep a reference to this model until dispose removes it.
        fProviders.forEach(p -> p.addListener(this));
        fProjects = Collections.emptySet();
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModel#getProviders()
     */
    @Override
    public List<ICalculatorModesProvider> getProviders() { return Collections.unmodifiableList(fProviders); }
    
    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModel#getModes(com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider)
     */
    @Override
    public List<ICalculatorMode> getModes(ICalculatorModesProvider provider) {
        // The provider gets a fresh list, in HashSet iteration order rather than the order given
        // to setProjects.
        return provider.getModes(new ArrayList<IProject>(fProjects));
    }
    
    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModel#createEvaluator(com.velrator.tools.periph.calculator.provider.ICalculatorMode)
     */
    @Override
    public ICalculatorModeEvaluator createEvaluator(ICalculatorMode mode) {
        // Get evaluator for the mode
        if (mode != null) {
            return new CalculatorModeEvaluator(mode);
        } else {
            // A null mode yields the shared placeholder, which accepts listeners but never
            // notifies them.
            return NullCalculatorModeEvaluator.INSTANCE;
        }
    }

    @Override
    public void setProjects(List<IProject> projects) {
        // The comparison is done on sets, so order and duplicates are ignored. Changing from [A,
        // B] to [B, A, A] fires nothing; adding C fires projectsChanged.
        Set<IProject> newProjects = new HashSet<IProject>(projects);
        if (!newProjects.equals(fProjects)) {
            fProjects = newProjects;
            fireProjectsChanged();
        }
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModel#addListener(com.velrator.tools.periph.calculator.model.ICalculatorModelListener)
     */
    @Override
    public void addListener(ICalculatorModelListener listener) {
        fListeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.periph.calculator.model.ICalculatorModel#removeListener(com.velrator.tools.periph.calculator.model.ICalculatorModelListener)
     */
    @Override
    public void removeListener(ICalculatorModelListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void dispose() {
        fListeners.clear();
        // Without this, providers would keep calling modesChanged on a disposed model.
        fProviders.forEach(p -> p.removeListener(this));
    }
    
    @Override
    public void modesChanged(ICalculatorModesProvider provider) {
        // Provider events are passed on unchanged, naming the provider whose modes changed.
        fListeners.forEach(l -> l.modesChanged(provider));
    }

    private void fireProjectsChanged() {
        fListeners.forEach(ICalculatorModelListener::projectsChanged);
    }
}

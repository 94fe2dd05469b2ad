/*
 * Base for modes providers that stores the name the registry assigns and keeps a listener list.
 * Subclasses call fireModesChanged when their modes must be reloaded, which notifies every
 * registered listener.
 */
package com.velrator.tools.periph.calculator.provider;

import org.eclipse.core.runtime.ListenerList;

public abstract class AbstractCalculatorModesProvider implements ICalculatorModesProvider {

    private final ListenerList<ICalculatorModesProvider.IListener> fListeners = new ListenerList<>();

    private String fName;

    @Override
    public void setName(String name) {
        fName = name;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public void addListener(IListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(IListener listener) {
        fListeners.remove(listener);
    }

    protected void fireModesChanged() {
        // Listeners are called synchronously on the caller's thread, each receiving this provider.
        fListeners.forEach(l -> l.modesChanged(this));
    }

}

package com.velrator.tools.pinconfigurator.model.internal.yml;

/**
 * Observer interface
 *
 * @param <T>
 */
public interface IObserver<T> {

    /**
     * Receives the value an observable passes to notifyObservers.
     */
    void update(T signalPin);
}

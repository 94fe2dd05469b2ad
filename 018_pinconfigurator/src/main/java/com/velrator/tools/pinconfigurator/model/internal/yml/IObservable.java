/*
 * Generic registration contract: observers of type T can be added and removed, and all of them are
 * notified with one value of T.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

/**
 * Observable interface
 *
 * @param <T>
 */
public interface IObservable<T> {

    void addObserver(IObserver<T> observer);

    void removeObserver(IObserver<T> observer);

    void notifyObservers(T signalPin);
}

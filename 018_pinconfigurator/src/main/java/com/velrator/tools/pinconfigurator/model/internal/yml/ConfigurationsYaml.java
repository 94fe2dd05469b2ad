package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The Class ConfigurationsYaml.
 */
public class ConfigurationsYaml extends Configurations implements IObservable<Object> {

    /** The observers. */
    private List<AltYaml> observers = new ArrayList<>();

    /**
     * Add observe.
     *
     * @param observer the observer
     */
    @Override
    public void addObserver(IObserver<Object> observer) {
        // Only AltYaml observers are accepted, and any other kind fails the cast. Duplicates are
        // not rejected.
        observers.add((AltYaml) observer);
    }

    /**
     * Remove observe.
     *
     * @param observer the observer
     */
    @Override
    public void removeObserver(IObserver<Object> observer) {
        // Only the first occurrence of the observer is removed.
        observers.remove(observer);
    }

    /**
     * Notify observes.
     *
     * @param object the object
     */
    @Override
    public void notifyObservers(Object object) {
        // iterator
        for (IObserver<Object> observer : observers) {
            // update
            observer.update(object);
        }
    }

    /**
     * Instantiates a new configurations yaml.
     *
     * @param configurations the configurations
     */
    public ConfigurationsYaml(Configurations configurations) {
        // set name
        setName(configurations.getName());
        // iterator
        for (Configuration obj : configurations.getConfiguration()) {
            // Each configuration gets this object, so its alts can register and be notified
            // through it.
            getConfiguration().add(new ConfigurationYaml(obj, this));
        }
    }

    /**
     * Handle list map constraint property or configurations.
     *
     * @param listMap the list map
     */
    public void handleListMapConstraintPropertyOrConfigurations(List<Object> listMap) {
        // Configurations are handled in order, which is what lets earlier pairing alts observe
        // later mode notifications. A null result adds nothing.
        for (Configuration obj : getConfiguration()) {
            // add map
            Optional.ofNullable(((ConfigurationYaml) obj).getData()).ifPresent(listMap::add);
        }
    }
}

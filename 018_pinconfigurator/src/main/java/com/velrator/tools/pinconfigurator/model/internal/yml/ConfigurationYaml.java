package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class ConfigurationYaml.
 */
public class ConfigurationYaml extends Configuration {

    /** The list alt. */
    private List<String> listAlt;

    /** The list alt map yaml. */
    private List<Object> listAltMap;

    /** The configurations yaml. */
    private ConfigurationsYaml configurationsYaml;

    /**
     * Instantiates a new configuration yaml.
     *
     * @param configuration the configuration
     * @param configurationsYaml the configurations yaml
     */
    public ConfigurationYaml(Configuration configuration, ConfigurationsYaml configurationsYaml) {
        // set Id
        setId(configuration.getId());
        // set name
        setName(configuration.getName());
        // set Type
        setType(configuration.getType());
        // set configurationsYaml
        this.configurationsYaml = configurationsYaml;
        // iterator configurations
        for (Object obj : configuration.getAltOrRegisterSettingOrDependencies()) {
            // obj is Alt
            if (obj instanceof Alt) {
                // add new Alt
                getAltOrRegisterSettingOrDependencies().add(new AltYaml((Alt) obj));
            }
        }
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    public Object getData() {
        // type connection
        if (getType().equals(EnumConfigurationType.CONNECTION)) {
            // Connection configurations return a bare list, and all other types return a map keyed
            // by the configuration name.
            return getListAlt();
        }
        // other types
        else {
            // This can be null for mode configurations with no signals. Callers skip null.
            return getMapConfiguration();
        }
    }

    /**
     * Gets the map configuration.
     *
     * @return the map configuration
     */
    private Map<String, List<Object>> getMapConfiguration() {
        // end with "mode"
        if (getId().endsWith("mode")) {
            // listObject
            List<Object> listObject = getListMapSignals();
            // listObject is empty
            return listObject.isEmpty() ? null
                    // return Map
                    : Map.of(YamlUtils.refactorKey(getName()), listObject);
        }
        // end with ".pairing"
        else if (getId().endsWith(".pairing")) {
            // return Map
            return Map.of(YamlUtils.refactorKey(getName()), getListAltMap());
        }
        // other
        else {
            // return Map
            return Map.of(YamlUtils.refactorKey(getName()), getListAlt());
        }
    }

    /**
     * Gets the list alt.
     *
     * @return the list alt
     */
    private List<Object> getListAlt() {
        // Built once on first use, so later changes to the alts or their hidden state are not
        // reflected. Callers always get a fresh copy.
        if (listAlt == null) {
            listAlt = new ArrayList<>();
            // iterator
            for (Object obj : getAltOrRegisterSettingOrDependencies()) {
                // obj is Alt
                if (obj instanceof Alt alt
                        // shouldHideItem
                        && !YamlUtils.isShouldHideItem(alt)) {
                    // Hidden alts are left out of the list.
                    listAlt.add(YamlUtils.refactorValue(alt.getName()));
                }
            }
        }
        //return
        return new ArrayList<>(listAlt);
    }

    /**
     * Gets the list alt map yaml.
     *
     * @return the list alt map yaml
     */
    private List<Object> getListAltMap() {
        // Observers are registered only on this first build, so repeated calls do not register an
        // alt twice.
        if (listAltMap == null) {
            listAltMap = new ArrayList<>();
            // iterator
            for (Object obj : getAltOrRegisterSettingOrDependencies()) {
                // obj is Alt
                if (obj instanceof Alt) {
                    // The map holds the alt's settings list itself, so settings added by later
                    // notifications appear in the output. Notifications sent before this
                    // registration are not received, so this pairing configuration must be
                    // processed before the mode configuration that notifies.
                    AltYaml alt = (AltYaml) obj;
                    // shouldHideItem
                    if (!YamlUtils.isShouldHideItem(alt)) {
                        // add observe
                        configurationsYaml.addObserver(alt);
                        // add map
                        listAltMap.add(Map.of(YamlUtils.refactorValue(alt.getName()), alt.settings));
                    }
                }
            }
        }
        //return
        return new ArrayList<>(listAltMap);
    }

    /**
     * Gets the list map signals.
     *
     * @return the list map signals
     */
    private List<Object> getListMapSignals() {
        // create ArrayList
        List<Object> listMapSignals = new ArrayList<>();
        // iterator
        for (Object obj : getAltOrRegisterSettingOrDependencies()) {
            // obj is Alt
            if (obj instanceof Alt) {
                // The constructor wraps every Alt as AltYaml, so this cast holds. Each alt is
                // given this configuration and then broadcast to every registered observer.
                AltYaml alt = (AltYaml) obj;
                // set ConfigurationYaml
                alt.setConfigurationYaml(this);
                // notify
                configurationsYaml.notifyObservers(alt);
                // configurationYaml end with ".mode"
                if (getId().endsWith(".mode")) {
                    // Ids ending in ".mode" only notify, so their list stays empty and
                    // getMapConfiguration returns null. Ids ending in "mode" without the dot do
                    // produce signals.
                    continue;
                }
                // add listMapSignals
                listMapSignals.add(Map.of(YamlUtils.refactorKey(alt.getName()), alt.getSignals()));
            }
        }
        // A new list is built on each call, and each call sends the notifications again.
        return listMapSignals;
    }

}

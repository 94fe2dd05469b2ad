/*
 * Rebuilds a pin for YAML output. It copies the pin's id and name and wraps only the pin's
 * Configurations children as ConfigurationsYaml, so properties and aliases of the source pin are
 * not carried over. Both getters ask each wrapped configuration to append its entries into a list.
 * One getter returns a single flat list across all configurations, and the other returns a map
 * from the pin name to such a list.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configurations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Yaml model Pin
 *
 */
public class PinYaml extends Pin {

    public PinYaml(Pin pin) {
        setId(pin.getId());
        setName(pin.getName());
        
        for (Object obj : pin.getPropertyOrConfigurationsOrAlias()) {
            if (obj instanceof Configurations) {
                this.getPropertyOrConfigurationsOrAlias().add(new ConfigurationsYaml((Configurations) obj));
            }
        }
    }

    public List<Object> getListMapConstraintPropertyOrConfigurations() {
        List<Object> listMapConstraintPropertyOrConfigurations = new ArrayList<>();

        for (Object obj : this.getPropertyOrConfigurationsOrAlias()) {
            if (obj instanceof Configurations) {
                // The cast holds because the constructor adds only ConfigurationsYaml instances to
                // this list.
                ConfigurationsYaml configurationsYaml = (ConfigurationsYaml) obj;
                configurationsYaml.handleListMapConstraintPropertyOrConfigurations(listMapConstraintPropertyOrConfigurations);
            }
        }
        return listMapConstraintPropertyOrConfigurations;
    }

    public Map<String, List<Object>> getMapPropertyOrConfigurationsOrAlias() {
        LinkedHashMap<String, List<Object>> mapPropertyOrConfigurationsOrAlias = new LinkedHashMap<>();

        for (Object obj : this.getPropertyOrConfigurationsOrAlias()) {
            if (obj instanceof Configurations) {
                ConfigurationsYaml configurationsYaml = (ConfigurationsYaml) obj;
                List<Object> listMapConstraintPropertyOrConfigurations = new ArrayList<>();
                configurationsYaml.handleListMapConstraintPropertyOrConfigurations(listMapConstraintPropertyOrConfigurations);
                // Every configuration is put under the same key, the pin name. With two
                // configurations, the second list replaces the first and the map ends up with one
                // entry.
                mapPropertyOrConfigurationsOrAlias.put(this.getName(), listMapConstraintPropertyOrConfigurations);
            }
        }
        return mapPropertyOrConfigurationsOrAlias;
    }
}

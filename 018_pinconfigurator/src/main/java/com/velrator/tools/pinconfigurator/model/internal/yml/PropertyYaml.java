/*
 * Copies a property's id and name and takes its value from the current pin configuration setting,
 * looked up by id. YamlUtils must therefore already hold a model wrapper when this is constructed.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Property;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Yaml model Property
 *
 */
public class PropertyYaml extends Property {

    public PropertyYaml(Property property) {
        setId(property.getId());
        setName(property.getName());

        setValue(YamlUtils.getPinConfigurationSetting().
				 getPropertySetting(getId()).
				 getValue());
    }

    public void handleListMapConstraintPropertyOrConfigurations(List<Object> listMap) {
        // Properties whose id ends in capabilitylist or usage add nothing. Any other property adds
        // a one-key map from its normalised name to an empty list when the value is empty, or
        // otherwise to Arrays.asList of the value.
        if (getId().endsWith("capabilitylist") || getId().endsWith("usage")) {
            return;
        }
        listMap.add(Map.of(YamlUtils.refactorValue(getName()),
                    getValue().isEmpty() ? Arrays.asList() : Arrays.asList(getValue())));
    }
}

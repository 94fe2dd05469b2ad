/*
 * Wraps a pin group for YAML and keeps only its Pin children, as PinYaml. It contributes an
 * "input_output" entry holding one per-pin map for each pin, in group order. It can also push
 * every pin, in the same order, to the observers of a given ConfigurationsYaml.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Yaml model Pins
 *
 */
public class PinsYaml extends Pins {

    public PinsYaml(Pins pins) {
        for (Object obj : pins.getPinOrSignalPath()) {
            if (obj instanceof Pin) {
                this.getPinOrSignalPath().add(new PinYaml((Pin) obj));
            }
        }
    }

    public void handleListMapConstraintPropertyOrConfigurations(List<Object> listMap) {
        // Map.of gives an immutable single-entry map, but the list inside it is rebuilt on every
        // call.
        listMap.add(Map.of("input_output", this.getListPinOrSignalPath()));
    }

    public List<Object> getListPinOrSignalPath() {
        List<Object> listPinOrSignalPath = new ArrayList<>();

        for (Object obj : this.getPinOrSignalPath()) {
            if (obj instanceof Pin) {
                PinYaml pinYaml = (PinYaml) obj;
                listPinOrSignalPath.add(pinYaml.getMapPropertyOrConfigurationsOrAlias());
            }
        }
        return listPinOrSignalPath;
    }

    public void handleConfigurations(ConfigurationsYaml configurationsYaml) {
        for (Object obj : this.getPinOrSignalPath()) {
            if (obj instanceof Pin) {
                PinYaml pinYaml = (PinYaml) obj;
                configurationsYaml.notifyObservers(pinYaml);
            }
        }
    }
}

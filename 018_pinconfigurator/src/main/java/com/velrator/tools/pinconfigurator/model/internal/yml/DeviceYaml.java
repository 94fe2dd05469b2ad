/*
 * Builds the YAML view of one device from its parsed JAXB form. The constructor walks the device's
 * children and only looks at Components groups named "ports" or "peripherals", in any letter case.
 * For each subgroup it stores the subgroup's component map under the subgroup's id in the matching
 * dictionary. Both dictionaries are LinkedHashMaps, so the output keeps document order. The
 * getters and setters copy the maps, so callers never hold the stored instances.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Components;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Yaml model Device
 *
 */
public class DeviceYaml extends Device {

    private String nameYaml;
    private Map<String, Object> portPinDict;
    private Map<String, Object> peripheralChannelDict;

    public DeviceYaml(Device device) {
        this.nameYaml = device.getName();
        this.portPinDict = new LinkedHashMap<>();
        this.peripheralChannelDict = new LinkedHashMap<>();

        // Children that are not Components, and groups with any other name, are skipped. A later
        // subgroup with an id already present overwrites the earlier entry.
        for (Object obj : device.getPackageOrComponentsOrConnections()) {
            if (obj instanceof Components) {
                ComponentsYaml components = new ComponentsYaml((Components) obj);
                if ("ports".equalsIgnoreCase(components.getName())) {
                    handlePorts(components);
                    continue;
                } 

                if ("peripherals".equalsIgnoreCase(components.getName())) {
                    handlePeripherals(components);
                }
            }
        }
    } 

    public String getNameYaml() {
        return nameYaml;
    }

    public Map<String, Object> getPortPinDict() {
        return new LinkedHashMap<>(portPinDict);
    }

    public void setPortPinDict(Map<String, Object> portPinDict) {
        this.portPinDict = new LinkedHashMap<>(portPinDict);
    }

    public Map<String, Object> getPeripheralChannelDict() {
        return new LinkedHashMap<>(peripheralChannelDict);
    }

    public void setPeripheralChannelDict(Map<String, Object> peripheralChannelDict) {
        this.peripheralChannelDict = new LinkedHashMap<>(peripheralChannelDict);
    }

    private void handlePorts(ComponentsYaml components) {
        for (Object obj : components.getComponentsOrComponent()) {
            // Every child of the group is assumed to be a Components element, and the cast throws
            // ClassCastException for any other type.
            ComponentsYaml subComponents = new ComponentsYaml((Components) obj);
            portPinDict.put(subComponents.getId(), subComponents.getMapComponentsOrComponent());
        }
    }

    private void handlePeripherals(ComponentsYaml components) {
        for (Object obj : components.getComponentsOrComponent()) {
            ComponentsYaml subComponents = new ComponentsYaml((Components) obj);
            peripheralChannelDict.put(subComponents.getId(), subComponents.getMapComponentsOrComponent());
        }
    }
}

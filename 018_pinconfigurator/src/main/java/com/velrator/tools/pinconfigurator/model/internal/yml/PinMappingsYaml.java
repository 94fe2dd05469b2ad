/*
 * Wraps parsed pin mappings for YAML output. Each Device child becomes a DeviceYaml keyed by its
 * name in insertion order, and family entries and other children are dropped. A repeated device
 * name keeps the last device.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Yaml model PinMappings
 *
 */
public class PinMappingsYaml extends PinMappings {

    private LinkedHashMap<String, Object> devices;

    public PinMappingsYaml(PinMappings pinMappings) {
        devices = new LinkedHashMap<>();
        for (Object obj : pinMappings.getFamilyOrDevice()) {
            if (obj instanceof Device) {
                DeviceYaml device = new DeviceYaml((Device) obj);
                devices.put(device.getNameYaml(), device);
            }
        }
    }

    public Map<String, Object> getDevices() {
        // This fallback means the getter never returns null, and callers always get a copy of the
        // map.
        if (null == devices) {
            devices = new LinkedHashMap<>();
        }
        return new LinkedHashMap<>(devices);
    }

    public void setDevices(Map<String, Object> devices) {
        this.devices = new LinkedHashMap<>(devices);
    }
}

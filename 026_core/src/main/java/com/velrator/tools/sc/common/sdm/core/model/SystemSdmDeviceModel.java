/*
 * Device node of a system model version: id, mpn, and the peripheral and port trees, read and
 * written by Jackson. Both lists start empty, so a processor can build the model by appending, as
 * the test processor does with ports P000 and P001.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of one device (MCU): its peripherals and ports.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmDeviceModel {
    /**
     * Referred to by deviceModelId of hardware components and software models; the generation test
     * expects the baseline id dm-1 to be kept.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("mpn")
    private String mpn;
    @JsonProperty("peripherals")
    private List<DmPeripheral> peripherals = new ArrayList<>();
    @JsonProperty("ports")
    private List<DmPort> ports = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMpn() {
        return mpn;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public List<DmPeripheral> getPeripherals() {
        return peripherals;
    }

    public void setPeripherals(List<DmPeripheral> peripherals) {
        this.peripherals = peripherals;
    }

    public List<DmPort> getPorts() {
        return ports;
    }

    public void setPorts(List<DmPort> ports) {
        this.ports = ports;
    }
}

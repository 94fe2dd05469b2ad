/*
 * Jackson-bound node for one peripheral: its id and its instances. Null fields are left out when
 * written, and unknown JSON members are skipped when read.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A peripheral of a device model with its instances.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPeripheral {
    @JsonProperty("id")
    private String id;
    /**
     * Starts as an empty list, so a model built in code can add instances through the getter; the
     * getter hands out the live list, not a copy.
     */
    @JsonProperty("instances")
    private List<DmPeripheralInstance> instances = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DmPeripheralInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<DmPeripheralInstance> instances) {
        this.instances = instances;
    }
}

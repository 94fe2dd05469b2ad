/*
 * One level below DmPeripheral: an instance id and the modes it supports, bound to JSON by Jackson
 * with nulls omitted and unknown members ignored.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance of a peripheral (e.g. SCI0) with its modes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPeripheralInstance {
    @JsonProperty("id")
    private String id;
    /**
     * Empty rather than null by default; an explicit JSON null for modes replaces it with null,
     * because setModes stores whatever it gets.
     */
    @JsonProperty("modes")
    private List<DmPeripheralMode> modes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DmPeripheralMode> getModes() {
        return modes;
    }

    public void setModes(List<DmPeripheralMode> modes) {
        this.modes = modes;
    }
}

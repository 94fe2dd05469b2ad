/*
 * Third level of the peripheral tree (peripheral, instance, mode, configuration): a mode id and
 * its configurations, read and written by Jackson with null fields dropped and unknown members
 * skipped.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An operating mode of a peripheral instance with its configurations.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPeripheralMode {
    @JsonProperty("id")
    private String id;
    /**
     * Initialised empty so callers can append through getConfigurations without a null check;
     * setConfigurations replaces the list instead of copying it.
     */
    @JsonProperty("configurations")
    private List<DmPeripheralConfiguration> configurations = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DmPeripheralConfiguration> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(List<DmPeripheralConfiguration> configurations) {
        this.configurations = configurations;
    }
}

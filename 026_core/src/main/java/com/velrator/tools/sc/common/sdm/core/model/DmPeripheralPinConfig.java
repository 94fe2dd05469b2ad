/*
 * Holds a pin mapping as an open map of JSON members instead of typed fields, so whatever members
 * the input has are read in and written back out.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One pin function to port mapping of a peripheral configuration; its members are kept as they
 * are read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DmPeripheralPinConfig {

    /**
     * LinkedHashMap keeps members in the order they were read, so output repeats the input order;
     * a repeated name overwrites the earlier value.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}

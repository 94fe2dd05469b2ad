/*
 * Name and value pair of a peripheral configuration, both strings, mapped to the JSON members name
 * and value.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named parameter of a peripheral configuration (e.g. its driver).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPeripheralParameter {
    @JsonProperty("name")
    private String name;
    /**
     * Either field may stay null, and with NON_NULL inclusion a null is left out of the written
     * JSON rather than written as null.
     */
    @JsonProperty("value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

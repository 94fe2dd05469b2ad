/*
 * Port pin node of a device model: its id and the functions it can take, bound to JSON by Jackson
 * with nulls omitted and unknown members ignored.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A port pin of a device model with the functions it can take.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPort {
    @JsonProperty("id")
    private String id;
    /**
     * Starts empty; the test processor builds each port by adding a DmPortFunction named GPIO to
     * this live list through getFunctions.
     */
    @JsonProperty("functions")
    private List<DmPortFunction> functions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DmPortFunction> getFunctions() {
        return functions;
    }

    public void setFunctions(List<DmPortFunction> functions) {
        this.functions = functions;
    }
}

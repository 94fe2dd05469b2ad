/*
 * Stack instance node of a software model with an id, a name and a free-form specification, read
 * and written by Jackson.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A software stack instance of a project, with the specification the processor gives it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmSoftwareStackInstance {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * Declared as Object so any JSON value fits. On read, Jackson turns a JSON object into a Map
     * and an array into a List, and a null is left out on write.
     */
    @JsonProperty("specification")
    private Object specification;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getSpecification() {
        return specification;
    }

    public void setSpecification(Object specification) {
        this.specification = specification;
    }
}

/*
 * Board node of a system model version: its own id, designator and implementedBy strings, plus the
 * hardware components on it, mapped by Jackson with nulls dropped and unknown members ignored.
 * Here implementedBy is a single string; SystemSdmSoftwareComponent holds a list instead.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A hardware model (board) and the components on it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmHardwareModel {
    @JsonProperty("id")
    private String id;
    @JsonProperty("implementedBy")
    private String implementedBy;
    @JsonProperty("sdmReferenceDesignator")
    private String sdmReferenceDesignator;
    /**
     * Empty by default, and the getter returns the live list, so components appended through it
     * appear in the written JSON; setHardwareComponents swaps in the given list as is.
     */
    @JsonProperty("hardwareComponents")
    private List<SystemSdmHardwareComponent> hardwareComponents = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImplementedBy() {
        return implementedBy;
    }

    public void setImplementedBy(String implementedBy) {
        this.implementedBy = implementedBy;
    }

    public String getSdmReferenceDesignator() {
        return sdmReferenceDesignator;
    }

    public void setSdmReferenceDesignator(String sdmReferenceDesignator) {
        this.sdmReferenceDesignator = sdmReferenceDesignator;
    }

    public List<SystemSdmHardwareComponent> getHardwareComponents() {
        return hardwareComponents;
    }

    public void setHardwareComponents(List<SystemSdmHardwareComponent> hardwareComponents) {
        this.hardwareComponents = hardwareComponents;
    }
}

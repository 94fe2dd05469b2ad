/*
 * Per-project software node of a system model version. It ties a project, through implementedBy,
 * to a device model and lists the software components and stack instances generated for it.
 * Jackson maps it with nulls omitted and unknown members ignored, and both lists start empty.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The software of one project (implementedBy: the project grid) on a device model.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmSoftwareModel {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * Id of a SystemSdmDeviceModel in the same version; in the tests, a second project also brings
     * a second device model.
     */
    @JsonProperty("deviceModelId")
    private String deviceModelId;
    /**
     * The tests generate with GRID for the baseline project and with grid-2 for a new project, and
     * the new project gets a second software model.
     */
    @JsonProperty("implementedBy")
    private String implementedBy;
    /**
     * Designators are unique within a version. A new project takes the first free one, so with SM1
     * already used the next model gets SM2.
     */
    @JsonProperty("sdmReferenceDesignator")
    private String sdmReferenceDesignator;
    @JsonProperty("softwareComponents")
    private List<SystemSdmSoftwareComponent> softwareComponents = new ArrayList<>();
    /**
     * Can hold more entries than softwareComponents: the test project has two stacks, but only one
     * maps to a library component.
     */
    @JsonProperty("softwareStackInstances")
    private List<SystemSdmSoftwareStackInstance> softwareStackInstances = new ArrayList<>();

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

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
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

    public List<SystemSdmSoftwareComponent> getSoftwareComponents() {
        return softwareComponents;
    }

    public void setSoftwareComponents(List<SystemSdmSoftwareComponent> softwareComponents) {
        this.softwareComponents = softwareComponents;
    }

    public List<SystemSdmSoftwareStackInstance> getSoftwareStackInstances() {
        return softwareStackInstances;
    }

    public void setSoftwareStackInstances(List<SystemSdmSoftwareStackInstance> softwareStackInstances) {
        this.softwareStackInstances = softwareStackInstances;
    }
}

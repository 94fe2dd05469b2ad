/*
 * Root of a system model version: id, schema version, version number, and the device, hardware and
 * software model lists that the other model classes fill. Generation reads a baseline into this
 * type and writes one back out, and the tests parse that output into it with a plain JsonMapper.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of a system design model (SDM): the device, hardware and software models of a solution.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmSystemModelVersion {
    @JsonProperty("id")
    private String id;
    @JsonProperty("schemaVersion")
    private String schemaVersion;
    /**
     * Boxed, so a missing version reads as null and is then left out on write; generating over the
     * test baseline reports 2.
     */
    @JsonProperty("version")
    private Integer version;
    /**
     * The three lists start empty, so a document lacking one of them still yields an empty list
     * rather than null.
     */
    @JsonProperty("deviceModels")
    private List<SystemSdmDeviceModel> deviceModels = new ArrayList<>();
    @JsonProperty("hardwareModels")
    private List<SystemSdmHardwareModel> hardwareModels = new ArrayList<>();
    @JsonProperty("softwareModels")
    private List<SystemSdmSoftwareModel> softwareModels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<SystemSdmDeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public void setDeviceModels(List<SystemSdmDeviceModel> deviceModels) {
        this.deviceModels = deviceModels;
    }

    public List<SystemSdmHardwareModel> getHardwareModels() {
        return hardwareModels;
    }

    public void setHardwareModels(List<SystemSdmHardwareModel> hardwareModels) {
        this.hardwareModels = hardwareModels;
    }

    public List<SystemSdmSoftwareModel> getSoftwareModels() {
        return softwareModels;
    }

    public void setSoftwareModels(List<SystemSdmSoftwareModel> softwareModels) {
        this.softwareModels = softwareModels;
    }
}

/*
 * A component on a hardware model: id, name, designator and the id of the device model that backs
 * it. All four are plain strings read and written by Jackson, with nulls left out.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A component of a hardware model, backed by a device model.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmHardwareComponent {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * Holds a SystemSdmDeviceModel id. The generation test expects no second hardware model while
     * an existing component still refers to the device model.
     */
    @JsonProperty("deviceModelId")
    private String deviceModelId;
    @JsonProperty("sdmReferenceDesignator")
    private String sdmReferenceDesignator;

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

    public String getSdmReferenceDesignator() {
        return sdmReferenceDesignator;
    }

    public void setSdmReferenceDesignator(String sdmReferenceDesignator) {
        this.sdmReferenceDesignator = sdmReferenceDesignator;
    }
}

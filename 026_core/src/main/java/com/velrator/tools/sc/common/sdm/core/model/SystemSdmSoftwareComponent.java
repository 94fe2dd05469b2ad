/*
 * Software component of a software model: id, name, designator, the ids listed in implementedBy,
 * and the id of the library component it came from, all bound by Jackson. The generation test
 * shows that such a component exists only for stack instances that map to a library component.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A software component, implemented by software stack instances and taken from a library component.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmSoftwareComponent {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * A list here, not a single string as on the software and hardware models; it starts empty and
     * the setter replaces it rather than copying.
     */
    @JsonProperty("implementedBy")
    private List<String> implementedBy = new ArrayList<>();
    @JsonProperty("sdmReferenceDesignator")
    private String sdmReferenceDesignator;
    /**
     * Holds the id of an SdmLibraryComponent, such as lib-freertos from the test library, which
     * the baseline component sc-1 keeps after generation.
     */
    @JsonProperty("libraryComponentId")
    private String libraryComponentId;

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

    public List<String> getImplementedBy() {
        return implementedBy;
    }

    public void setImplementedBy(List<String> implementedBy) {
        this.implementedBy = implementedBy;
    }

    public String getSdmReferenceDesignator() {
        return sdmReferenceDesignator;
    }

    public void setSdmReferenceDesignator(String sdmReferenceDesignator) {
        this.sdmReferenceDesignator = sdmReferenceDesignator;
    }

    public String getLibraryComponentId() {
        return libraryComponentId;
    }

    public void setLibraryComponentId(String libraryComponentId) {
        this.libraryComponentId = libraryComponentId;
    }
}

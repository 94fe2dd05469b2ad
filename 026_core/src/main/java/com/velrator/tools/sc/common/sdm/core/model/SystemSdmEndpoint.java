/*
 * Names one endpoint as a functional block id plus a port id, both plain strings bound to JSON
 * keys of the same names through the annotated accessors. Null fields are left out of output and
 * unknown input keys are skipped; two endpoints are equal when both ids match.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Both fields start null, so a new endpoint writes as {} until an id is set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"functionalBlockId", "portId"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSdmEndpoint {

    @JsonProperty("functionalBlockId")
    @JsonPropertyDescription("Functional block associated with this endpoint.")
    private String functionalBlockId;
    @JsonProperty("portId")
    @JsonPropertyDescription("Port associated with this endpoint.")
    private String portId;

    /**
     * Functional block associated with this endpoint.
     * 
     * 
     * @return The functionalBlockId
     */
    @JsonProperty("functionalBlockId")
    public String getFunctionalBlockId() {
        return functionalBlockId;
    }

    /**
     * Functional block associated with this endpoint.
     * 
     * 
     * @param functionalBlockId
     *            The functionalBlockId
     */
    @JsonProperty("functionalBlockId")
    public void setFunctionalBlockId(String functionalBlockId) {
        this.functionalBlockId = functionalBlockId;
    }

    /**
     * Port associated with this endpoint.
     * 
     * 
     * @return The portId
     */
    @JsonProperty("portId")
    public String getPortId() {
        return portId;
    }

    /**
     * Port associated with this endpoint.
     * 
     * 
     * @param portId
     *            The portId
     */
    @JsonProperty("portId")
    public void setPortId(String portId) {
        // Stored as given, with no check that the port belongs to the functional block.
        this.portId = portId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prefix of class name, '@' and identity hash in hex, so equal endpoints still print
        // differently.
        sb.append(SystemSdmEndpoint.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("functionalBlockId");
        sb.append('=');
        sb.append((this.functionalBlockId == null) ? "<null>" : this.functionalBlockId);
        sb.append(',');
        sb.append("portId");
        sb.append('=');
        sb.append((this.portId == null) ? "<null>" : this.portId);
        sb.append(',');
        // The trailing comma after portId is turned into the closing ']'.
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // portId is folded before functionalBlockId, multiplying by 31 at each step with null as
        // 0; two null ids give (1*31+0)*31+0 = 961.
        result = ((result * 31) + ((this.portId == null) ? 0 : this.portId.hashCode()));
        result = ((result * 31) + ((this.functionalBlockId == null) ? 0 : this.functionalBlockId.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof SystemSdmEndpoint) == false) {
            return false;
        }
        SystemSdmEndpoint rhs = ((SystemSdmEndpoint) other);
        // Each id matches on the same reference, which covers both null, or on case-sensitive
        // String.equals; a null on one side only fails.
        return (((this.portId == rhs.portId) || ((this.portId != null) && this.portId.equals(rhs.portId))) && ((this.functionalBlockId == rhs.functionalBlockId) || ((this.functionalBlockId != null) && this.functionalBlockId.equals(rhs.functionalBlockId))));
    }

}

/*
 * Carries one peripheral configuration as a JSON-bound value: a string id plus three lists, of
 * parameters, pin-to-port mappings and pin dependency configurations. Jackson reads and writes it
 * through the annotated getters and setters, skipping unknown keys on input and null fields on
 * output. The lists start empty, and the accessors hand out and take in the list objects
 * themselves, so callers share them with this instance. equals and hashCode both cover all four
 * fields, so two instances built from the same JSON compare equal.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the lists start empty rather than null, a new instance still writes parameters,
 * pinConfigs and pinDependencyConfigs as empty arrays; only id, or a list that has been set to
 * null, is dropped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "parameters", "pinConfigs", "pinDependencyConfigs"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPeripheralConfiguration {

    @JsonProperty("id")
    @JsonPropertyDescription("Local unique identifier within a given context.")
    private String id;
    // Starts as an empty list so callers can add to getParameters() without a null check; this
    // holds until setParameters(null) is called.
    @JsonProperty("parameters")
    @JsonPropertyDescription("The list of parameters associated with this peripheral configuration.")
    private List<DmPeripheralParameter> parameters = new ArrayList<DmPeripheralParameter>();
    @JsonProperty("pinConfigs")
    @JsonPropertyDescription("The list of pin function to port mappings for this configuration.")
    private List<DmPeripheralPinConfig> pinConfigs = new ArrayList<DmPeripheralPinConfig>();
    @JsonProperty("pinDependencyConfigs")
    @JsonPropertyDescription("The list of alternative pin configurations that must be applied together with this configuration.")
    private List<DmPeripheralPinDependencyConfig> pinDependencyConfigs = new ArrayList<DmPeripheralPinDependencyConfig>();

    /**
     * Local unique identifier within a given context.
     * 
     * 
     * @return The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * Local unique identifier within a given context.
     * 
     * 
     * @param id
     *            The id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The list of parameters associated with this peripheral configuration.
     * 
     * 
     * @return The parameters
     */
    @JsonProperty("parameters")
    public List<DmPeripheralParameter> getParameters() {
        // Returns the field itself, not a copy, so adding to the result changes this object, its
        // equals result and its hashCode.
        return parameters;
    }

    /**
     * The list of parameters associated with this peripheral configuration.
     * 
     * 
     * @param parameters
     *            The parameters
     */
    @JsonProperty("parameters")
    public void setParameters(List<DmPeripheralParameter> parameters) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.parameters = parameters;
    }

    /**
     * The list of pin function to port mappings for this configuration.
     * 
     * 
     * @return The pinConfigs
     */
    @JsonProperty("pinConfigs")
    public List<DmPeripheralPinConfig> getPinConfigs() {
        return pinConfigs;
    }

    /**
     * The list of pin function to port mappings for this configuration.
     * 
     * 
     * @param pinConfigs
     *            The pinConfigs
     */
    @JsonProperty("pinConfigs")
    public void setPinConfigs(List<DmPeripheralPinConfig> pinConfigs) {
        this.pinConfigs = pinConfigs;
    }

    /**
     * The list of alternative pin configurations that must be applied together with this configuration.
     * 
     * 
     * @return The pinDependencyConfigs
     */
    @JsonProperty("pinDependencyConfigs")
    public List<DmPeripheralPinDependencyConfig> getPinDependencyConfigs() {
        return pinDependencyConfigs;
    }

    /**
     * The list of alternative pin configurations that must be applied together with this configuration.
     * 
     * 
     * @param pinDependencyConfigs
     *            The pinDependencyConfigs
     */
    @JsonProperty("pinDependencyConfigs")
    public void setPinDependencyConfigs(List<DmPeripheralPinDependencyConfig> pinDependencyConfigs) {
        this.pinDependencyConfigs = pinDependencyConfigs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Starts with the class name, '@' and the identity hash in hex, so two equal instances
        // still print differently.
        sb.append(DmPeripheralConfiguration.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("id");
        sb.append('=');
        sb.append((this.id == null) ? "<null>" : this.id);
        sb.append(',');
        sb.append("parameters");
        sb.append('=');
        sb.append((this.parameters == null) ? "<null>" : this.parameters);
        sb.append(',');
        sb.append("pinConfigs");
        sb.append('=');
        sb.append((this.pinConfigs == null) ? "<null>" : this.pinConfigs);
        sb.append(',');
        sb.append("pinDependencyConfigs");
        sb.append('=');
        sb.append((this.pinDependencyConfigs == null) ? "<null>" : this.pinDependencyConfigs);
        sb.append(',');
        // Every field append above ends with ',', so this swaps the last comma for ']', giving for
        // example ...,pinDependencyConfigs=[]] for a new instance.
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order pinConfigs, id, pinDependencyConfigs, parameters,
        // multiplying by 31 at each step, with null counting as 0. For a new instance (empty lists
        // hash to 1, id is null): 1*31+1=32, 32*31+0=992, 992*31+1=30753, 30753*31+1=953344.
        int result = 1;
        result = ((result * 31) + ((this.pinConfigs == null) ? 0 : this.pinConfigs.hashCode()));
        result = ((result * 31) + ((this.id == null) ? 0 : this.id.hashCode()));
        result = ((result * 31) + ((this.pinDependencyConfigs == null) ? 0 : this.pinDependencyConfigs.hashCode()));
        result = ((result * 31) + ((this.parameters == null) ? 0 : this.parameters.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // passes this check.
        if ((other instanceof DmPeripheralConfiguration) == false) {
            return false;
        }
        DmPeripheralConfiguration rhs = ((DmPeripheralConfiguration) other);
        // A field matches when both sides hold the same reference, which covers both null, or when
        // this side is non-null and equals the other; lists match only with equal elements in the
        // same order.
        return (((((this.pinConfigs == rhs.pinConfigs) || ((this.pinConfigs != null) && this.pinConfigs.equals(rhs.pinConfigs)))
                && ((this.id == rhs.id) || ((this.id != null) && this.id.equals(rhs.id))))
                && ((this.pinDependencyConfigs == rhs.pinDependencyConfigs) || ((this.pinDependencyConfigs != null) && this.pinDependencyConfigs.equals(rhs.pinDependencyConfigs)))) && ((this.parameters == rhs.parameters) || ((this.parameters != null) && this.parameters.equals(rhs.parameters))));
    }

}

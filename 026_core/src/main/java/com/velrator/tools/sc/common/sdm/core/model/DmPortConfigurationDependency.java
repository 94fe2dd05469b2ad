/*
 * Holds seven string properties describing one port configuration dependency: an alternative
 * reference, a configuration reference, a function name, a GPIO mode, a peripheral instance name,
 * a port and a port mode. Each is bound to a JSON key prefixed dm_ConfigurationDependency_ while
 * the Java names are camelCase, and Jackson reads and writes them through the annotated getters
 * and setters. Nothing here derives one field from another or checks a format, so whatever fills
 * the object must keep the port, tokens and modes consistent with the references. equals and
 * hashCode both compare all seven fields.
 */
package com.velrator.tools.sc.common.sdm.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * All fields start null, so a new instance writes as an empty JSON object and only fields that
 * have been set appear; unknown keys in input are skipped rather than failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"dm_ConfigurationDependency_alt_ref", "dm_ConfigurationDependency_config_ref", "dm_ConfigurationDependency_function_name", "dm_ConfigurationDependency_gpio_mode", "dm_ConfigurationDependency_peripheral_instance_name", "dm_ConfigurationDependency_port", "dm_ConfigurationDependency_port_mode"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmPortConfigurationDependency {

    // The JSON key is repeated on the field and on both accessors, so renaming it means changing
    // all three together.
    @JsonProperty("dm_ConfigurationDependency_alt_ref")
    @JsonPropertyDescription("Full alternative reference string used to derive mode/function tokens.")
    private String dmConfigurationDependencyAltRef;
    // No format check is made on this value or on the port below, and the port is not taken from
    // it here.
    @JsonProperty("dm_ConfigurationDependency_config_ref")
    @JsonPropertyDescription("Root configuration reference token (e.g., P408).")
    private String dmConfigurationDependencyConfigRef;
    @JsonProperty("dm_ConfigurationDependency_function_name")
    @JsonPropertyDescription("Peripheral function name for alternate mode (e.g., TXD, RXD).")
    private String dmConfigurationDependencyFunctionName;
    // Independent of the port mode field: the class lets both be set in any combination, so the
    // Gpio-only meaning is up to the code that uses it.
    @JsonProperty("dm_ConfigurationDependency_gpio_mode")
    @JsonPropertyDescription("Defines the specific electrical and logical configuration of a pin  when PortMode is set to Gpio.")
    private String dmConfigurationDependencyGpioMode;
    @JsonProperty("dm_ConfigurationDependency_peripheral_instance_name")
    @JsonPropertyDescription("Peripheral instance name for alternate function mode (e.g., SCI0).")
    private String dmConfigurationDependencyPeripheralInstanceName;
    @JsonProperty("dm_ConfigurationDependency_port")
    @JsonPropertyDescription("Port identifier extracted from the configuration reference (e.g., P000).")
    private String dmConfigurationDependencyPort;
    @JsonProperty("dm_ConfigurationDependency_port_mode")
    @JsonPropertyDescription("Defines the primary operational mode of a physical port pin.  Determines if the pin is controlled by the GPIO controller or  routed to a specific peripheral function.")
    private String dmConfigurationDependencyPortMode;

    /**
     * Full alternative reference string used to derive mode/function tokens.
     * 
     * 
     * @return The dmConfigurationDependencyAltRef
     */
    @JsonProperty("dm_ConfigurationDependency_alt_ref")
    public String getDmConfigurationDependencyAltRef() {
        // Getters return the stored string with no default; an unset field yields null, not an
        // empty string.
        return dmConfigurationDependencyAltRef;
    }

    /**
     * Full alternative reference string used to derive mode/function tokens.
     * 
     * 
     * @param dmConfigurationDependencyAltRef
     *            The dm_ConfigurationDependency_alt_ref
     */
    @JsonProperty("dm_ConfigurationDependency_alt_ref")
    public void setDmConfigurationDependencyAltRef(String dmConfigurationDependencyAltRef) {
        // Setters store the value as given, null included; a null field is then left out of the
        // JSON.
        this.dmConfigurationDependencyAltRef = dmConfigurationDependencyAltRef;
    }

    /**
     * Root configuration reference token (e.g., P408).
     * 
     * 
     * @return The dmConfigurationDependencyConfigRef
     */
    @JsonProperty("dm_ConfigurationDependency_config_ref")
    public String getDmConfigurationDependencyConfigRef() {
        return dmConfigurationDependencyConfigRef;
    }

    /**
     * Root configuration reference token (e.g., P408).
     * 
     * 
     * @param dmConfigurationDependencyConfigRef
     *            The dm_ConfigurationDependency_config_ref
     */
    @JsonProperty("dm_ConfigurationDependency_config_ref")
    public void setDmConfigurationDependencyConfigRef(String dmConfigurationDependencyConfigRef) {
        this.dmConfigurationDependencyConfigRef = dmConfigurationDependencyConfigRef;
    }

    /**
     * Peripheral function name for alternate mode (e.g., TXD, RXD).
     * 
     * 
     * @return The dmConfigurationDependencyFunctionName
     */
    @JsonProperty("dm_ConfigurationDependency_function_name")
    public String getDmConfigurationDependencyFunctionName() {
        // Set independently of the alternative reference even though the description says tokens
        // come from it; no parsing happens in this class.
        return dmConfigurationDependencyFunctionName;
    }

    /**
     * Peripheral function name for alternate mode (e.g., TXD, RXD).
     * 
     * 
     * @param dmConfigurationDependencyFunctionName
     *            The dm_ConfigurationDependency_function_name
     */
    @JsonProperty("dm_ConfigurationDependency_function_name")
    public void setDmConfigurationDependencyFunctionName(String dmConfigurationDependencyFunctionName) {
        this.dmConfigurationDependencyFunctionName = dmConfigurationDependencyFunctionName;
    }

    /**
     * Defines the specific electrical and logical configuration of a pin
     * when PortMode is set to Gpio.
     * 
     * 
     * @return The dmConfigurationDependencyGpioMode
     */
    @JsonProperty("dm_ConfigurationDependency_gpio_mode")
    public String getDmConfigurationDependencyGpioMode() {
        return dmConfigurationDependencyGpioMode;
    }

    /**
     * Defines the specific electrical and logical configuration of a pin
     * when PortMode is set to Gpio.
     * 
     * 
     * @param dmConfigurationDependencyGpioMode
     *            The dm_ConfigurationDependency_gpio_mode
     */
    @JsonProperty("dm_ConfigurationDependency_gpio_mode")
    public void setDmConfigurationDependencyGpioMode(String dmConfigurationDependencyGpioMode) {
        // The value is not checked against any fixed set of modes; any string, including one that
        // differs only in case, is stored.
        this.dmConfigurationDependencyGpioMode = dmConfigurationDependencyGpioMode;
    }

    /**
     * Peripheral instance name for alternate function mode (e.g., SCI0).
     * 
     * 
     * @return The dmConfigurationDependencyPeripheralInstanceName
     */
    @JsonProperty("dm_ConfigurationDependency_peripheral_instance_name")
    public String getDmConfigurationDependencyPeripheralInstanceName() {
        return dmConfigurationDependencyPeripheralInstanceName;
    }

    /**
     * Peripheral instance name for alternate function mode (e.g., SCI0).
     * 
     * 
     * @param dmConfigurationDependencyPeripheralInstanceName
     *            The dm_ConfigurationDependency_peripheral_instance_name
     */
    @JsonProperty("dm_ConfigurationDependency_peripheral_instance_name")
    public void setDmConfigurationDependencyPeripheralInstanceName(String dmConfigurationDependencyPeripheralInstanceName) {
        this.dmConfigurationDependencyPeripheralInstanceName = dmConfigurationDependencyPeripheralInstanceName;
    }

    /**
     * Port identifier extracted from the configuration reference (e.g., P000).
     * 
     * 
     * @return The dmConfigurationDependencyPort
     */
    @JsonProperty("dm_ConfigurationDependency_port")
    public String getDmConfigurationDependencyPort() {
        return dmConfigurationDependencyPort;
    }

    /**
     * Port identifier extracted from the configuration reference (e.g., P000).
     * 
     * 
     * @param dmConfigurationDependencyPort
     *            The dm_ConfigurationDependency_port
     */
    @JsonProperty("dm_ConfigurationDependency_port")
    public void setDmConfigurationDependencyPort(String dmConfigurationDependencyPort) {
        // Setting the port does not touch the configuration reference, and the reverse, so the two
        // can disagree.
        this.dmConfigurationDependencyPort = dmConfigurationDependencyPort;
    }

    /**
     * Defines the primary operational mode of a physical port pin.
     * Determines if the pin is controlled by the GPIO controller or
     * routed to a specific peripheral function.
     * 
     * 
     * @return The dmConfigurationDependencyPortMode
     */
    @JsonProperty("dm_ConfigurationDependency_port_mode")
    public String getDmConfigurationDependencyPortMode() {
        return dmConfigurationDependencyPortMode;
    }

    /**
     * Defines the primary operational mode of a physical port pin.
     * Determines if the pin is controlled by the GPIO controller or
     * routed to a specific peripheral function.
     * 
     * 
     * @param dmConfigurationDependencyPortMode
     *            The dm_ConfigurationDependency_port_mode
     */
    @JsonProperty("dm_ConfigurationDependency_port_mode")
    public void setDmConfigurationDependencyPortMode(String dmConfigurationDependencyPortMode) {
        // Changing any field after the object is placed in a hash-based set or map changes its
        // hashCode, so that collection can no longer find it.
        this.dmConfigurationDependencyPortMode = dmConfigurationDependencyPortMode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prefix of class name, '@' and identity hash in hex, so equal instances still print
        // differently.
        sb.append(DmPortConfigurationDependency.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        // Labels use the Java field names, not the dm_ConfigurationDependency_ JSON keys, so log
        // text and serialized text name the fields differently.
        sb.append("dmConfigurationDependencyAltRef");
        sb.append('=');
        // Null values print as <null>, while an empty string prints as nothing after '='.
        sb.append((this.dmConfigurationDependencyAltRef == null) ? "<null>" : this.dmConfigurationDependencyAltRef);
        sb.append(',');
        sb.append("dmConfigurationDependencyConfigRef");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyConfigRef == null) ? "<null>" : this.dmConfigurationDependencyConfigRef);
        sb.append(',');
        sb.append("dmConfigurationDependencyFunctionName");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyFunctionName == null) ? "<null>" : this.dmConfigurationDependencyFunctionName);
        sb.append(',');
        sb.append("dmConfigurationDependencyGpioMode");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyGpioMode == null) ? "<null>" : this.dmConfigurationDependencyGpioMode);
        sb.append(',');
        sb.append("dmConfigurationDependencyPeripheralInstanceName");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyPeripheralInstanceName == null) ? "<null>" : this.dmConfigurationDependencyPeripheralInstanceName);
        sb.append(',');
        sb.append("dmConfigurationDependencyPort");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyPort == null) ? "<null>" : this.dmConfigurationDependencyPort);
        sb.append(',');
        sb.append("dmConfigurationDependencyPortMode");
        sb.append('=');
        sb.append((this.dmConfigurationDependencyPortMode == null) ? "<null>" : this.dmConfigurationDependencyPortMode);
        sb.append(',');
        // The last append is always ',', so it becomes the closing ']' rather than leaving a
        // trailing comma.
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Fields are folded in an order different from their declaration: peripheral instance
        // name, port mode, port, config ref, function name, GPIO mode, alt ref, each step
        // multiplying by 31 and adding 0 for null. For a new all-null instance that is 31^7 =
        // 27512614111, which wraps in int arithmetic to 1742810335.
        int result = 1;
        // The peripheral instance name goes in first, so it is multiplied by 31 six more times
        // than the alt ref; moving a value from one field to another therefore gives a different
        // hash in most cases.
        result = ((result * 31) + ((this.dmConfigurationDependencyPeripheralInstanceName == null) ? 0 : this.dmConfigurationDependencyPeripheralInstanceName.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyPortMode == null) ? 0 : this.dmConfigurationDependencyPortMode.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyPort == null) ? 0 : this.dmConfigurationDependencyPort.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyConfigRef == null) ? 0 : this.dmConfigurationDependencyConfigRef.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyFunctionName == null) ? 0 : this.dmConfigurationDependencyFunctionName.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyGpioMode == null) ? 0 : this.dmConfigurationDependencyGpioMode.hashCode()));
        result = ((result * 31) + ((this.dmConfigurationDependencyAltRef == null) ? 0 : this.dmConfigurationDependencyAltRef.hashCode()));
        // Matches equals, which tests the same seven fields, so equal objects get equal hashes.
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal without checking any fields.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // can pass this check.
        if ((other instanceof DmPortConfigurationDependency) == false) {
            return false;
        }
        // The cast cannot fail after the instanceof check above.
        DmPortConfigurationDependency rhs = ((DmPortConfigurationDependency) other);
        // The seven field tests are joined with &&, so evaluation stops at the first mismatch;
        // each test passes on the same reference, including both null, or on String.equals, which
        // is case-sensitive, so Gpio and GPIO differ.
        return ((((((((this.dmConfigurationDependencyPeripheralInstanceName == rhs.dmConfigurationDependencyPeripheralInstanceName) || ((this.dmConfigurationDependencyPeripheralInstanceName != null) && this.dmConfigurationDependencyPeripheralInstanceName.equals(rhs.dmConfigurationDependencyPeripheralInstanceName))) && ((this.dmConfigurationDependencyPortMode == rhs.dmConfigurationDependencyPortMode) || ((this.dmConfigurationDependencyPortMode != null) && this.dmConfigurationDependencyPortMode.equals(rhs.dmConfigurationDependencyPortMode)))) && ((this.dmConfigurationDependencyPort == rhs.dmConfigurationDependencyPort) || ((this.dmConfigurationDependencyPort != null) && this.dmConfigurationDependencyPort.equals(rhs.dmConfigurationDependencyPort)))) && ((this.dmConfigurationDependencyConfigRef == rhs.dmConfigurationDependencyConfigRef) || ((this.dmConfigurationDependencyConfigRef != null) && this.dmConfigurationDependencyConfigRef.equals(rhs.dmConfigurationDependencyConfigRef)))) && ((this.dmConfigurationDependencyFunctionName == rhs.dmConfigurationDependencyFunctionName) || ((this.dmConfigurationDependencyFunctionName != null) && this.dmConfigurationDependencyFunctionName.equals(rhs.dmConfigurationDependencyFunctionName)))) && ((this.dmConfigurationDependencyGpioMode == rhs.dmConfigurationDependencyGpioMode) || ((this.dmConfigurationDependencyGpioMode != null) && this.dmConfigurationDependencyGpioMode.equals(rhs.dmConfigurationDependencyGpioMode)))) && ((this.dmConfigurationDependencyAltRef == rhs.dmConfigurationDependencyAltRef) || ((this.dmConfigurationDependencyAltRef != null) && this.dmConfigurationDependencyAltRef.equals(rhs.dmConfigurationDependencyAltRef))));
    }

}

/*
 * Pairs a usage type with a list of pins, which is copied both on construction and on read.
 * UsageType maps each constant to the lowercase text used as its YAML key. fromValue reverses that
 * lookup with an exact match, so unknown or differently cased text such as "Required" throws
 * IllegalArgumentException.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import java.util.LinkedList;
import java.util.List;

/**
 * Signal
 *
 */
public class Signal {

    public enum UsageType {

        REQUIRED("required"),
        OPTIONAL("optional"),
        INPUT_OUTPUT("input_output");

        private final String value;

        UsageType(String v) {
            this.value = v;
        }

		public String value() {
			return this.value;
		}

        public static UsageType fromValue(String v) {
            for (UsageType c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    };

    private UsageType usageType;
    private List<Object> pins;

    public Signal(UsageType usageType, List<Object> list) {
        this.usageType = usageType;
        this.pins = new LinkedList<>(list);
    }

    public UsageType getUsageType() {
        return usageType;
    }

    public List<Object> getPins() {
        return new LinkedList<>(pins);
    }

    /**
     * The stored list itself, not a copy, is handed to the alt, so any change the alt makes to it
     * stays in this signal.
     */
    public void processInputOutput(AltYaml operationModeAlt, PinYaml pinYaml) {
        operationModeAlt.processInputOutput(pins, pinYaml);
    }
}

/*
 * Maps the lowercase XML category strings to enum constants and back, through the stored value.
 */
package com.velrator.tools.pinconfigurator.model.category;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(
    name = "enumCategoryType"
)
@XmlEnum
public enum EnumCategoryType {
    @XmlEnumValue("system")
    SYSTEM("system"),
    @XmlEnumValue("timer")
    TIMER("timer"),
    @XmlEnumValue("connectivity")
    CONNECTIVITY("connectivity"),
    @XmlEnumValue("analog")
    ANALOG("analog"),
    @XmlEnumValue("port")
    PORT("port"),
    @XmlEnumValue("graphics")
    GRAPHICS("graphics"),
    @XmlEnumValue("audio")
    AUDIO("audio");

    /**
     * Exact XML text of the constant, returned by value() and matched by fromValue.
     */
    private final String value;

    private EnumCategoryType(String v) {
        this.value = v;
    }

    public String value() {
        return this.value;
    }

    /**
     * Linear search with case-sensitive equals; an unknown string, including "System" or null,
     * throws IllegalArgumentException carrying that string.
     */
    public static EnumCategoryType fromValue(String v) {
        for(EnumCategoryType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }

        throw new IllegalArgumentException(v);
    }
}

/*
 * Maps the type attribute of a configuration element to direction, connection or generic, with
 * each constant keeping its XML text for value().
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// <configurations> <configuration> 의 type 설정값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumConfigurationType")
@XmlEnum
public enum EnumConfigurationType {

    @XmlEnumValue("direction")
    DIRECTION("direction"),
    @XmlEnumValue("connection")
    CONNECTION("connection"),
    @XmlEnumValue("generic")
    GENERIC("generic");
    private final String value;

    EnumConfigurationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the three constants for an exact match. "generic" yields GENERIC, while anything else,
     * including "Generic", throws IllegalArgumentException.
     */
    public static EnumConfigurationType fromValue(String v) {
        for (EnumConfigurationType c: EnumConfigurationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * Maps the type attribute of <alt> to three constants, each carrying its XML text (gpio, none,
 * share) so lookup works in both directions.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// <alt> 의 type 설정값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumAltType")
@XmlEnum
public enum EnumAltType {

    @XmlEnumValue("gpio")
    GPIO("gpio"),
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("share")
    SHARE("share");
    private final String value;

    EnumAltType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match. fromValue("GPIO") throws
     * IllegalArgumentException, and so does null, because equals(null) is false for every
     * constant.
     */
    public static EnumAltType fromValue(String v) {
        for (EnumAltType c: EnumAltType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

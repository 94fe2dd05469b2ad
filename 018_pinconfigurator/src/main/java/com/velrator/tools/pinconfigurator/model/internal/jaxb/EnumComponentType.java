/*
 * Maps the type attribute of <component> to four constants, each carrying its XML text:
 * peripheral, port, module and driver.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// <component> 의 type 설정값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumComponentType")
@XmlEnum
public enum EnumComponentType {

    @XmlEnumValue("peripheral")
    PERIPHERAL("peripheral"),
    @XmlEnumValue("port")
    PORT("port"),
    @XmlEnumValue("module")
    MODULE("module"),
    @XmlEnumValue("driver")
    DRIVER("driver");
    private final String value;

    EnumComponentType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose text equals v exactly. For example, fromValue("port") gives PORT,
     * while an unknown string or null throws IllegalArgumentException with v as its message.
     */
    public static EnumComponentType fromValue(String v) {
        for (EnumComponentType c: EnumComponentType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

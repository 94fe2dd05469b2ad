/*
 * Lists the two type values of <constraint>, mutex and package, with each constant keeping its XML
 * text.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// <constraint> 의 type 설정값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumConstraintType")
@XmlEnum
public enum EnumConstraintType {

    @XmlEnumValue("mutex")
    MUTEX("mutex"),
    @XmlEnumValue("package")
    PACKAGE("package");
    private final String value;

    EnumConstraintType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns MUTEX for "mutex" and PACKAGE for "package". Any other text, null included, throws
     * IllegalArgumentException.
     */
    public static EnumConstraintType fromValue(String v) {
        for (EnumConstraintType c: EnumConstraintType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

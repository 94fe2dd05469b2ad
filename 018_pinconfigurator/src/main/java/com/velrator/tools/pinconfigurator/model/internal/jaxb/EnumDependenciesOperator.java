/*
 * Lists the operator values of <dependencies>, and and or. Dependencies.getOperator returns AND
 * when none is set.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// <dependencies> 의 operator 값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumDependenciesOperator")
@XmlEnum
public enum EnumDependenciesOperator {

    @XmlEnumValue("and")
    AND("and"),
    @XmlEnumValue("or")
    OR("or");
    private final String value;

    EnumDependenciesOperator(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML text exactly, including case. "OR" or null throws IllegalArgumentException
     * instead of returning a default.
     */
    public static EnumDependenciesOperator fromValue(String v) {
        for (EnumDependenciesOperator c: EnumDependenciesOperator.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

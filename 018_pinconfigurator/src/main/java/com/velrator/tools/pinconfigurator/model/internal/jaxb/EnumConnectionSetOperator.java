/*
 * Lists the operator values of <connectionSet>: and, gte0 and xor. ConnectionSet.getOperator falls
 * back to AND when the attribute is absent.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

// connectionSets<connectionSet> 의 operator 설정값이 들어갈 변수들을 가지고 있다.
@XmlType(name = "enumConnectionSetOperator")
@XmlEnum
public enum EnumConnectionSetOperator {

    @XmlEnumValue("and")
    AND("and"),
    /**
     * The constant name GTE_0 differs from its XML text gte0, so convert with value() and
     * fromValue rather than with name() and valueOf.
     */
    @XmlEnumValue("gte0")
    GTE_0("gte0"),
    @XmlEnumValue("xor")
    XOR("xor");
    private final String value;

    EnumConnectionSetOperator(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EnumConnectionSetOperator fromValue(String v) {
        for (EnumConnectionSetOperator c: EnumConnectionSetOperator.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

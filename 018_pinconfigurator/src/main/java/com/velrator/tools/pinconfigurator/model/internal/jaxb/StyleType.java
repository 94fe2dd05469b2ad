package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for styleType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this
 * class.
 * <p>
 * 
 * 
 * &lt;pre&gt;
 * &amp;lt;simpleType name="styleType"&amp;gt;
 *   &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&amp;gt;
 *     &amp;lt;enumeration value="singleLine"/&amp;gt;
 *     &amp;lt;enumeration value="multiLine"/&amp;gt;
 *   &amp;lt;/restriction&amp;gt;
 * &amp;lt;/simpleType&amp;gt;
 * &lt;/pre&gt;
 * 
 */
@XmlType(name = "styleType")
@XmlEnum
public enum StyleType {

    /**
     * Keep this XML token equal to the constructor argument below, because fromValue matches on
     * the field and not on the annotation.
     */
    @XmlEnumValue("singleLine")
    SINGLE_LINE("singleLine"),

    @XmlEnumValue("multiLine")
    MULTI_LINE("multiLine");

    /** The value. */
    private final String value;

    /**
     * Instantiates a new style type.
     *
     * @param v the v
     */
    StyleType(String v) {
        value = v;
    }

    /**
     * Value.
     *
     * @return the string
     */
    public String value() {
        return value;
    }

    /**
     * From value.
     *
     * @param v the v
     * @return the style type
     */
    public static StyleType fromValue(String v) {
        for (StyleType c : StyleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive. Any other string, null included, ends here with
        // the rejected text as the message.
        throw new IllegalArgumentException(v);
    }

}

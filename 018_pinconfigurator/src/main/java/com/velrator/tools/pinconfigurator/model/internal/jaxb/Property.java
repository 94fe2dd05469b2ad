/*
 * Binds a property element: required id and name, an optional value, and editable and style
 * attributes whose getters supply defaults when absent. The fields keep the raw attributes, so an
 * unset one stays null.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <property> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property")
public class Property {

    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * No default; getValue returns null when the attribute is absent.
     */
    @XmlAttribute(name = "value")
    protected String value;
    /**
     * Boolean rather than boolean, so absence stays distinguishable and is left out on
     * marshalling.
     */
    @XmlAttribute(name = "editable")
    protected Boolean editable;
    @XmlAttribute(name = "style")
    protected StyleType style;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // A missing editable attribute reads as false.
    public boolean isEditable() {
        if (editable == null) {
            return false;
        } else {
            return editable;
        }
    }

    /**
     * null restores the absent state, which isEditable reads as false.
     */
    public void setEditable(Boolean value) {
        this.editable = value;
    }

    // A missing style reads as singleLine, never null.
    public StyleType getStyle() {
        if (style == null) {
            return StyleType.SINGLE_LINE;
        } else {
            return style;
        }
    }

    /**
     * null restores the absent state, which getStyle reads as SINGLE_LINE.
     */
    public void setStyle(StyleType value) {
        this.style = value;
    }

}

/*
 * Binds a pin element: required id and name, optional direction and category attributes, and a
 * mixed list of property, configurations and alias children. Code reading a pin walks that list
 * and sorts the entries by type; the element name of each child decides which class JAXB creates
 * for it.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

// <pin> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pin", propOrder = {
    "propertyOrConfigurationsOrAlias"
})
public class Pin {

    // Properties, configurations and aliases are mixed in document order; tell them apart with
    // instanceof.
    @XmlElements({
        @XmlElement(name = "property", type = Property.class),
        @XmlElement(name = "configurations", type = Configurations.class),
        @XmlElement(name = "alias", type = Alias.class)
    })
    protected List<Object> propertyOrConfigurationsOrAlias;
    // Required only in the schema model; without schema checking a missing id reads as null.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // No default: null when the attribute is missing.
    @XmlAttribute(name = "direction")
    protected EnumDirection direction;
    // Free text, unlike direction, so any value is accepted; null when absent.
    @XmlAttribute(name = "category")
    protected String category;

    // Created empty on first call and returned live, so a pin with no children yields an empty
    // list; there is no setter.
    public List<Object> getPropertyOrConfigurationsOrAlias() {
        if (propertyOrConfigurationsOrAlias == null) {
            propertyOrConfigurationsOrAlias = new ArrayList<Object>();
        }
        return this.propertyOrConfigurationsOrAlias;
    }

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

    public EnumDirection getDirection() {
        return direction;
    }

    public void setDirection(EnumDirection value) {
        this.direction = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

}

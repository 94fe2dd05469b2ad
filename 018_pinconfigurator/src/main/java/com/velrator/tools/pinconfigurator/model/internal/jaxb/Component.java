/*
 * Holds one <component> element for JAXB. It has required type, id and name attributes and
 * optional alias, description, configurable and category attributes. Its constraint, property,
 * configurations and pins children are kept together in one mixed list. Unlike the boolean
 * attributes of Alt, ConnectionSet and Device, configurable defaults to true when absent.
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

// <component> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "component", propOrder = {
    "constraintOrPropertyOrConfigurations"
})
public class Component {

    // Children of all four kinds share one list in document order. Each entry is a Constraint,
    // Property, Configurations or Pins object, told apart with instanceof.
    @XmlElements({
        @XmlElement(name = "constraint", type = Constraint.class),
        @XmlElement(name = "property", type = Property.class),
        @XmlElement(name = "configurations", type = Configurations.class),
        @XmlElement(name = "pins", type = Pins.class)
    })
    protected List<Object> constraintOrPropertyOrConfigurations;
    @XmlAttribute(name = "type", required = true)
    protected EnumComponentType type;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Kept as plain attribute text; nothing in this class resolves it against an <alias> element.
    @XmlAttribute(name = "alias")
    protected String alias;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "configurable")
    protected Boolean configurable;
    @XmlAttribute(name = "category")
    protected String category;

    // Created on the first call and returned live. Since there is no setter, adding to this list
    // is the only way to attach children.
    public List<Object> getConstraintOrPropertyOrConfigurations() {
        if (constraintOrPropertyOrConfigurations == null) {
            constraintOrPropertyOrConfigurations = new ArrayList<Object>();
        }
        return this.constraintOrPropertyOrConfigurations;
    }

    public EnumComponentType getType() {
        return type;
    }

    public void setType(EnumComponentType value) {
        this.type = value;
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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // An absent attribute (null) reads as true, so a component counts as configurable unless the
    // XML sets configurable to false.
    public boolean isConfigurable() {
        if (configurable == null) {
            return true;
        } else {
            return configurable;
        }
    }

    public void setConfigurable(Boolean value) {
        this.configurable = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

}

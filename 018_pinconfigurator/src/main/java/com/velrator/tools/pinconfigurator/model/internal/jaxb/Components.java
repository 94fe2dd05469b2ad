/*
 * Binds a components element through its fields: optional id and name attributes plus one list.
 * That list keeps nested components and component children together in document order as plain
 * Objects, so code walking the tree must check whether each entry is a Components or a Component.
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

// <components> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "components", propOrder = {
    "componentsOrComponent"
})
public class Components {

    // Components can nest: an entry is either a Component or another Components.
    @XmlElements({
        // The element name picks the class: components becomes Components and component becomes
        // Component.
        @XmlElement(name = "components", type = Components.class),
        @XmlElement(name = "component", type = Component.class)
    })
    protected List<Object> componentsOrComponent;
    // Stays null when the attribute is absent, and likewise for name.
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;

    // Created on first access and never returned as null. Entries added to this list become
    // children when marshalled.
    public List<Object> getComponentsOrComponent() {
        if (componentsOrComponent == null) {
            componentsOrComponent = new ArrayList<Object>();
        }
        return this.componentsOrComponent;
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

}

/*
 * Binds one peripheral element through its field. The required id attribute is its only content.
 */
package com.velrator.tools.pinconfigurator.model.category;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "peripheral")
public class Peripheral {
    // The peripheral (component) type id that belongs to the enclosing category.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    public String getId() {
        return this.id;
    }

    public void setId(String value) {
        this.id = value;
    }
}

/*
 * JAXB-bound category element: the id attribute maps to EnumCategoryType, and child peripheral
 * elements fill the peripheral list field by field.
 */
package com.velrator.tools.pinconfigurator.model.category;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "category", propOrder = {"peripheral"})
public class Category {
    protected List<Peripheral> peripheral;
    @XmlAttribute(name = "id")
    protected EnumCategoryType id;

    // Creates the list on first access and returns the live list, so callers add peripherals to it
    // directly and never get null.
    public List<Peripheral> getPeripheral() {
        if (this.peripheral == null) {
            this.peripheral = new ArrayList();
        }
        return this.peripheral;
    }

    public EnumCategoryType getId() {
        return this.id;
    }

    public void setId(EnumCategoryType value) {
        this.id = value;
    }
}

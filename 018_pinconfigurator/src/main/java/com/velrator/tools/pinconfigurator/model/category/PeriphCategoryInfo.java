/*
 * A JAXB root bound by field access. Each category child of peripheralCategories becomes one
 * Category, in document order.
 */
package com.velrator.tools.pinconfigurator.model.category;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// Root of /resources/xml/PeripheralCategories.xml: the categories and the peripherals each holds.
@XmlRootElement(name = "peripheralCategories")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "peripheralCategories", propOrder = {"category"})
public class PeriphCategoryInfo {
    // Stays null until getCategory is called, if no category was read.
    protected List<Category> category;

    // Never returns null, and callers add to the returned list directly.
    public List<Category> getCategory() {
        if (this.category == null) {
            this.category = new ArrayList<>();
        }
        return this.category;
    }
}

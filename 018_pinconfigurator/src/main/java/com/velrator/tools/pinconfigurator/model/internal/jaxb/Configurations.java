/*
 * Binds a configurations element: an optional name attribute and its configuration children in
 * document order.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <configurations> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configurations", propOrder = {
    "configuration"
})
public class Configurations {

    // Having no @XmlElement, field access maps this list to repeated child elements named
    // configuration, after the field.
    protected List<Configuration> configuration;
    @XmlAttribute(name = "name")
    protected String name;

    // Lazily created live list; an element without children yields an empty list, and edits go
    // through the returned list.
    public List<Configuration> getConfiguration() {
        if (configuration == null) {
            configuration = new ArrayList<Configuration>();
        }
        return this.configuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}

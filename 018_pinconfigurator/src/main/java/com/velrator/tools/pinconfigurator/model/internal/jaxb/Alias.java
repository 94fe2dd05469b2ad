/*
 * Holds one <alias> element bound by JAXB field access: the required id and value attributes plus
 * an optional nested dependencies element. Each field is reached through a plain getter and setter
 * that store and return it exactly as given.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <alias> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alias", propOrder = {
    "dependencies"
})
public class Alias {

    // Child element that stays null when the <alias> has no dependencies child, so callers must
    // check for null before reading it.
    protected Dependencies dependencies;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    public Dependencies getDependencies() {
        return dependencies;
    }

    public void setDependencies(Dependencies value) {
        this.dependencies = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

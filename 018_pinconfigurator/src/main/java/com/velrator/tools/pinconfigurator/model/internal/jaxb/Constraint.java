/*
 * Holds one <constraint> element, which has attributes only: a required id and type and an
 * optional group and packageRef. Each is stored and returned exactly as given through plain
 * getters and setters.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <constraint> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "constraint")
public class Constraint {

    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "group")
    protected String group;
    /**
     * Optional, and null when absent; no default is applied.
     */
    @XmlAttribute(name = "packageRef")
    protected String packageRef;
    /**
     * Holds one of the EnumConstraintType constants, written as mutex or package in the XML.
     */
    @XmlAttribute(name = "type", required = true)
    protected EnumConstraintType type;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public String getPackageRef() {
        return packageRef;
    }

    public void setPackageRef(String value) {
        this.packageRef = value;
    }

    public EnumConstraintType getType() {
        return type;
    }

    public void setType(EnumConstraintType value) {
        this.type = value;
    }

}

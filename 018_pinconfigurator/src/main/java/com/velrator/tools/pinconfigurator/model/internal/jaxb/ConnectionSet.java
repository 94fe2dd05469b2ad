/*
 * Holds one <connectionSet> element. It has a required id, optional description, operator and lock
 * attributes, and a list of configRef, connectionRef, altRef and nested connectionSet children. An
 * absent operator reads as AND and an absent lock reads as false, so the getters for those two
 * never return null.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

// <connectionSet> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionSet", propOrder = {
    "altRefOrConfigRefOrConnectionRef"
})
public class ConnectionSet {

    // Nested connectionSet children are kept here as wrapped entries alongside the references, so
    // one set can contain other sets. Each JAXBElement's name tells which kind an entry is.
    @XmlElementRefs({
        @XmlElementRef(name = "configRef", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "connectionRef", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "altRef", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "connectionSet", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> altRefOrConfigRefOrConnectionRef;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "operator")
    protected EnumConnectionSetOperator operator;
    @XmlAttribute(name = "lock")
    protected Boolean lock;

    // Created on the first call and returned live, so callers edit the children through this list;
    // there is no setter.
    public List<JAXBElement<?>> getAltRefOrConfigRefOrConnectionRef() {
        if (altRefOrConfigRefOrConnectionRef == null) {
            altRefOrConfigRefOrConnectionRef = new ArrayList<JAXBElement<?>>();
        }
        return this.altRefOrConfigRefOrConnectionRef;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // Returns AND when the attribute is missing, and setOperator(null) restores that default.
    public EnumConnectionSetOperator getOperator() {
        if (operator == null) {
            return EnumConnectionSetOperator.AND;
        } else {
            return operator;
        }
    }

    public void setOperator(EnumConnectionSetOperator value) {
        this.operator = value;
    }

    // A missing lock reads as false, and setLock(null) restores that default.
    public boolean isLock() {
        if (lock == null) {
            return false;
        } else {
            return lock;
        }
    }

    public void setLock(Boolean value) {
        this.lock = value;
    }

}

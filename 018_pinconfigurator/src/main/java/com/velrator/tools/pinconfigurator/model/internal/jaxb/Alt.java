/*
 * Holds one <alt> element for JAXB: its attributes become fields, and its child elements of four
 * kinds are kept together in one ordered list of wrapped values. Optional boolean attributes stay
 * null when absent, and their is-accessors turn that null into false. Through those accessors, an
 * absent attribute cannot be told apart from an explicit false.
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

// <alt> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alt", propOrder = {
    "registerSettingOrConnectionSetRefOrPortConfigSetRef"
})
public class Alt {

    // Children with any of these four names share one list in document order. Each entry is a
    // JAXBElement whose name tells which element it came from and whose value holds that element's
    // content.
    @XmlElementRefs({
        @XmlElementRef(name = "portConfigSetRef", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "registerSetting", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dependencies", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "connectionSetRef", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> registerSettingOrConnectionSetRefOrPortConfigSetRef;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    // Named with an underscore because default is a Java keyword; null means the attribute was
    // absent.
    @XmlAttribute(name = "default")
    protected Boolean _default;
    @XmlAttribute(name = "type")
    protected EnumAltType type;
    // Kept as the raw attribute text; this class does no splitting or id lookup on it.
    @XmlAttribute(name = "shareAltIds")
    protected String shareAltIds;
    @XmlAttribute(name = "pinFunctionRef")
    protected String pinFunctionRef;
    @XmlAttribute(name = "inheritPinCode")
    protected Boolean inheritPinCode;

    // Creates the list on the first call and returns the live list itself, so callers add or
    // remove children by changing it; there is no setter.
    public List<JAXBElement<?>> getRegisterSettingOrConnectionSetRefOrPortConfigSetRef() {
        if (registerSettingOrConnectionSetRefOrPortConfigSetRef == null) {
            registerSettingOrConnectionSetRefOrPortConfigSetRef = new ArrayList<JAXBElement<?>>();
        }
        return this.registerSettingOrConnectionSetRefOrPortConfigSetRef;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // An absent attribute (null) reads as false; only an explicit true yields true.
    public boolean isDefault() {
        if (_default == null) {
            return false;
        } else {
            return _default;
        }
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }

    public EnumAltType getType() {
        return type;
    }

    public void setType(EnumAltType value) {
        this.type = value;
    }

    public String getShareAltIds() {
        return shareAltIds;
    }

    public void setShareAltIds(String value) {
        this.shareAltIds = value;
    }

    public String getPinFunctionRef() {
        return pinFunctionRef;
    }

    public void setPinFunctionRef(String value) {
        this.pinFunctionRef = value;
    }

    // An absent inheritPinCode reads as false, the same as an absent default in isDefault.
    public boolean isInheritPinCode() {
        if (inheritPinCode == null) {
            return false;
        } else {
            return inheritPinCode;
        }
    }

    public void setInheritPinCode(Boolean value) {
        this.inheritPinCode = value;
    }

}

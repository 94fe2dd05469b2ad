/*
 * Binds one configuration element for JAXB, which fills the fields directly because the access
 * type is FIELD, so the setters serve only code that builds or edits objects by hand. Its alt,
 * registerSetting and dependencies children share one list that keeps their document order, and
 * the id, name and optional type come from attributes.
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

// <configuration> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuration", propOrder = {
    "altOrRegisterSettingOrDependencies"
})
public class Configuration {

    // Alts, register settings and dependencies in document order; tell them apart with instanceof.
    @XmlElements({
        @XmlElement(name = "alt", type = Alt.class),
        @XmlElement(name = "registerSetting", type = RegisterSetting.class),
        @XmlElement(name = "dependencies", type = Dependencies.class)
    })
    protected List<Object> altOrRegisterSettingOrDependencies;
    // required = true only marks the attribute in the schema model; unless the unmarshaller checks
    // a schema, a missing id still leaves this field null.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // No default is declared, so getType returns null when the attribute is absent.
    @XmlAttribute(name = "type")
    protected EnumConfigurationType type;

    // Creates the list on first call and then always hands out that same live list, so callers add
    // or remove children through it; there is no setter, and a configuration with no children
    // gives an empty list rather than null.
    public List<Object> getAltOrRegisterSettingOrDependencies() {
        if (altOrRegisterSettingOrDependencies == null) {
            altOrRegisterSettingOrDependencies = new ArrayList<Object>();
        }
        return this.altOrRegisterSettingOrDependencies;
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

    public EnumConfigurationType getType() {
        return type;
    }

    public void setType(EnumConfigurationType value) {
        this.type = value;
    }

}

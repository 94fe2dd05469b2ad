/*
 * Holds one <dependency> element with two required string attributes, configRef and altRef, kept
 * as raw text. Nothing here checks that they name an existing configuration or alt.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <dependencies><dependency> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependency")
public class Dependency {

    @XmlAttribute(name = "configRef", required = true)
    protected String configRef;
    @XmlAttribute(name = "altRef", required = true)
    protected String altRef;

    public String getConfigRef() {
        return configRef;
    }

    public void setConfigRef(String value) {
        this.configRef = value;
    }

    public String getAltRef() {
        return altRef;
    }

    public void setAltRef(String value) {
        this.altRef = value;
    }

}

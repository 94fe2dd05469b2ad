/*
 * Binds a connection element: its altRef children point at the alts it links, and optional id and
 * always attributes describe it; JAXB fills the fields directly.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <connection> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection", propOrder = {
    "altRef"
})
public class Connection {

    // The alts this connection joins; readers take the first two.
    protected List<Reference> altRef;
    @XmlAttribute(name = "id")
    protected String id;
    // Kept as Boolean so an absent attribute stays null and is left out when marshalling; isAlways
    // turns null into false.
    @XmlAttribute(name = "always")
    protected Boolean always;

    // Created empty on first call and returned live; JAXB adds the references in element order.
    public List<Reference> getAltRef() {
        if (altRef == null) {
            altRef = new ArrayList<Reference>();
        }
        return this.altRef;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // A missing always attribute reads as false.
    public boolean isAlways() {
        if (always == null) {
            return false;
        } else {
            return always;
        }
    }

    public void setAlways(Boolean value) {
        this.always = value;
    }

}

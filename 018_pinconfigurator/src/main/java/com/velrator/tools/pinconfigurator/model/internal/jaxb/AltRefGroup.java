/*
 * Holds one <altRefGroup> element, whose children are altRef references and nested altRefGroup
 * elements, so groups can nest inside one another to any depth.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

// <altRefGroup> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "altRefGroup", propOrder = {
    "altRefOrAltRefGroup"
})
public class AltRefGroup {

    // Entries are Reference or AltRefGroup objects in document order, and callers tell them apart
    // with instanceof. The getter creates the list lazily and returns it live.
    @XmlElements({
        @XmlElement(name = "altRef", type = Reference.class),
        @XmlElement(name = "altRefGroup", type = AltRefGroup.class)
    })
    protected List<Object> altRefOrAltRefGroup;

    public List<Object> getAltRefOrAltRefGroup() {
        if (altRefOrAltRefGroup == null) {
            altRefOrAltRefGroup = new ArrayList<Object>();
        }
        return this.altRefOrAltRefGroup;
    }

}

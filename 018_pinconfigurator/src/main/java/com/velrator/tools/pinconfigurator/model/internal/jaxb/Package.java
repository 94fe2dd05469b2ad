/*
 * Binds a package element: a required id, optional type and marker location attributes, and at
 * most one pinLayout child. The marker location getter supplies a default while the field keeps
 * the raw attribute.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <package> 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "package", propOrder = {
    "pinLayout"
})
public class Package {

    // Optional; null when the package has no pinLayout element.
    protected PinLayout pinLayout;
    // Required only in the schema model; a missing id still reads as null unless a schema is
    // checked.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "type")
    protected EnumPackageType type;
    // Stays null when the attribute is absent so marshalling omits it; reads go through
    // getMarkerLocation for the default.
    @XmlAttribute(name = "markerLocation")
    protected EnumMarkerLocation markerLocation;

    public PinLayout getPinLayout() {
        return pinLayout;
    }

    public void setPinLayout(PinLayout value) {
        this.pinLayout = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public EnumPackageType getType() {
        return type;
    }

    public void setType(EnumPackageType value) {
        this.type = value;
    }

    // An absent markerLocation reads as TOP_LEFT, never null.
    public EnumMarkerLocation getMarkerLocation() {
        if (markerLocation == null) {
            return EnumMarkerLocation.TOP_LEFT;
        } else {
            return markerLocation;
        }
    }

    // Passing null clears the stored value, after which getMarkerLocation reports TOP_LEFT again.
    public void setMarkerLocation(EnumMarkerLocation value) {
        this.markerLocation = value;
    }

}

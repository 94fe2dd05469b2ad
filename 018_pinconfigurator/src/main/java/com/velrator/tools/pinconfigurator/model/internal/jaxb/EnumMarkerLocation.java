/*
 * Binds the four XML corner names topLeft, bottomLeft, topRight and bottomRight to enum constants,
 * with value() and fromValue converting between string and constant.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "enumMarkerLocation")
@XmlEnum
public enum EnumMarkerLocation {

	@XmlEnumValue("topLeft") TOP_LEFT("topLeft"), @XmlEnumValue("bottomLeft") BOTTOM_LEFT("bottomLeft"), @XmlEnumValue("topRight") TOP_RIGHT("topRight"), @XmlEnumValue("bottomRight") BOTTOM_RIGHT(
			"bottomRight");

	private final String value;

	EnumMarkerLocation(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans values() for an exact, case-sensitive match, so "TopLeft", the constant name TOP_LEFT
	 * or null all throw IllegalArgumentException.
	 */
	public static EnumMarkerLocation fromValue(String v) {
		for (EnumMarkerLocation c : EnumMarkerLocation.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

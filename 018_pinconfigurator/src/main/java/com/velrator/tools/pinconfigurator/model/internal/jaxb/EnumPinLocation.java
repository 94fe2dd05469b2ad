/*
 * Binds the XML values T, R, B, L and C straight to constant names, so value() is just name().
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "enumPinLocation")
@XmlEnum
public enum EnumPinLocation {

	T, R, B, L, C;

	public String value() {
		return name();
	}

	public static EnumPinLocation fromValue(String v) {
		return valueOf(v);
	}

}

/*
 * Binds the XML direction strings in, out and inout to enum constants; value() returns a
 * constant's XML string and fromValue maps a string back to its constant.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "enumDirection")
@XmlEnum
public enum EnumDirection {

	@XmlEnumValue("in") IN("in"),
	@XmlEnumValue("out") OUT("out"),
	@XmlEnumValue("inout") INOUT("inout");

	private final String value;

	EnumDirection(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact, case-sensitive match only; any other string, or null, throws
	 * IllegalArgumentException.
	 */
	public static EnumDirection fromValue(String v) {
		for (EnumDirection c: EnumDirection.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

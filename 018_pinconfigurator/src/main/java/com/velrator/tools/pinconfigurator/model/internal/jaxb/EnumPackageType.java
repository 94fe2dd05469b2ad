/*
 * Binds the XML package-type strings bga, dil, qfp and qfn_custom to enum constants; value()
 * yields the XML string and fromValue reverses it.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "enumPackageType")
@XmlEnum
public enum EnumPackageType {

	@XmlEnumValue("bga") BGA("bga"), @XmlEnumValue("dil") DIL("dil"), @XmlEnumValue("qfp") QFP("qfp"), @XmlEnumValue("qfn_custom") QFN_CUSTOM("qfn_custom");

	private final String value;

	EnumPackageType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact match only, so "BGA" or null throws IllegalArgumentException carrying the rejected
	 * input.
	 */
	public static EnumPackageType fromValue(String v) {
		for (EnumPackageType c : EnumPackageType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

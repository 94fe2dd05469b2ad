package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One register setting: name, mask and value, all required attributes; mask and value are kept as
 * text and not parsed here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "registerSetting")
public class RegisterSetting {

	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "mask", required = true)
	protected String mask;
	/**
	 * The field name value matches the attribute; setValue's parameter shadows it, hence
	 * this.value.
	 */
	@XmlAttribute(name = "value", required = true)
	protected String value;

	/**
	 * Gets the value of the name property.
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the mask property.
	 *
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * Sets the value of the mask property.
	 *
	 */
	public void setMask(String value) {
		this.mask = value;
	}

	/**
	 * Gets the value of the value property.
	 *
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 */
	public void setValue(String value) {
		this.value = value;
	}

}

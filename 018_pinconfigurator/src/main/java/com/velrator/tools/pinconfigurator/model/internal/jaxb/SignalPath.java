package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Pairs two pin references, pinRefA and pinRefB, under an id; all three attributes are required
 * and held as plain strings, not resolved here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signalPath")
public class SignalPath {

	/**
	 * Nothing here checks that id is unique.
	 */
	@XmlAttribute(name = "id", required = true)
	protected String id;
	@XmlAttribute(name = "pinRefA", required = true)
	protected String pinRefA;
	@XmlAttribute(name = "pinRefB", required = true)
	protected String pinRefB;

	/**
	 * Gets the value of the id property.
	 *
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the pinRefA property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getPinRefA() {
		return pinRefA;
	}

	/**
	 * Sets the value of the pinRefA property.
	 *
	 */
	public void setPinRefA(String value) {
		this.pinRefA = value;
	}

	/**
	 * Gets the value of the pinRefB property.
	 *
	 */
	public String getPinRefB() {
		return pinRefB;
	}

	/**
	 * Sets the value of the pinRefB property.
	 *
	 */
	public void setPinRefB(String value) {
		this.pinRefB = value;
	}

}

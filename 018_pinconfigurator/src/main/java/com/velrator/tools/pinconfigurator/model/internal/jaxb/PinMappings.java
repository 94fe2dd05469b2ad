/*
 * Root JAXB type of the pinMappings document: a required version attribute plus one ordered list
 * that mixes Family and Device children.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pinMappings", propOrder={"familyOrDevice"})
public class PinMappings {

	// Each list item is a Family or a Device. JAXB picks the element name family or device from
	// the item's runtime class, and the list keeps the document order of both kinds.
	@XmlElements({ @XmlElement(name = "family", type = Family.class), @XmlElement(name = "device", type = Device.class)})
	protected List<Object> familyOrDevice;
	@XmlAttribute(name = "version", required = true)
	protected String version;

	public List<Object> getFamilyOrDevice() {
		if (familyOrDevice == null) {
			familyOrDevice = new ArrayList<Object>();
		}
		return this.familyOrDevice;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

}

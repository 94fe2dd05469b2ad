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
@XmlType(name = "pins", propOrder = {"pinOrSignalPath"})
public class Pins {

	// Pin and signalPath elements are kept interleaved in document order; marshalling writes them
	// back in list order, and only Pin or SignalPath instances are mappable.
	@XmlElements({ @XmlElement(name = "pin", type = Pin.class), @XmlElement(name = "signalPath", type = SignalPath.class)})
	protected List<Object> pinOrSignalPath;
	// Both attributes are optional and read as null when absent.
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "description")
	protected String description;

	/**
	 * Gets the value of the pinOrSignalPath property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
	 * pinOrSignalPath property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 *    getPinOrSignalPath().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Pin } {@link SignalPath }
	 *
	 *
	 */
	public List<Object> getPinOrSignalPath() {
		// Never returns null; the list is created on first access and then shared.
		if (pinOrSignalPath == null) {
			pinOrSignalPath = new ArrayList<Object>();
		}
		return this.pinOrSignalPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}

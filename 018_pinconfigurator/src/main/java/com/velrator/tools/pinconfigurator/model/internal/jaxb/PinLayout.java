package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A package's pin list plus display options; unset options fall back to defaults in the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pinLayout", propOrder = {"pin"})
public class PinLayout {

	protected List<PackagePin> pin;
	@XmlAttribute(name = "flip")
	protected Boolean flip;
	@XmlAttribute(name = "portFormat")
	protected String portFormat;
	@XmlAttribute(name = "charReplace")
	protected String charReplace;

	/**
	 * Gets the value of the pin property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the pin property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 *    getPin().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PackagePin }
	 *
	 */
	public List<PackagePin> getPin() {
		if (pin == null) {
			pin = new ArrayList<PackagePin>();
		}
		return pin;
	}

	/**
	 * Gets the value of the flip property.
	 *
	 */
	public boolean isFlip() {
		// Absent flip reads as false; setFlip(null) restores that default.
		if (flip == null) {
			return false;
		} else {
			return flip;
		}
	}

	/**
	 * Sets the value of the flip property.
	 *
	 */
	public void setFlip(Boolean value) {
		this.flip = value;
	}

	/**
	 * Gets the value of the portFormat property.
	 *
	 */
	public String getPortFormat() {
		if (portFormat == null) {
			// Default pattern used when portFormat is absent: three groups, "P", one digit or
			// uppercase letter, two digits; "P412" splits into P, 4, 12.
			return "(P)([0-9A-Z])(\\d{2})";
		} else {
			return portFormat;
		}
	}

	/**
	 * Sets the value of the portFormat property.
	 *
	 */
	public void setPortFormat(String value) {
		this.portFormat = value;
	}

	/**
	 * Gets the value of the charReplace property.
	 *
	 */
	public String getCharReplace() {
		// No default: null when charReplace is absent.
		return charReplace;
	}

	/**
	 * Sets the value of the charReplace property.
	 *
	 */
	public void setCharReplace(String value) {
		this.charReplace = value;
	}

}

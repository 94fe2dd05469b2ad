/*
 * Binds a family element whose children are nested family and device elements, so families form a
 * tree whose leaves are devices; both kinds share one list so their relative order is kept.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "family", propOrder={"familyOrDevice"})
public class Family {

	// Families can nest; entries are Family or Device in document order.
	@XmlElements({ @XmlElement(name = "family", type = Family.class), @XmlElement(name = "device", type = Device.class)})
	protected List<Object> familyOrDevice;

	// Returns the live list, created empty when there are no children.
	public List<Object> getFamilyOrDevice() {
		if (familyOrDevice == null) {
			familyOrDevice = new ArrayList<Object>();
		}
		return this.familyOrDevice;
	}

}

/*
 * Binds a portConfigSet element: a required id and the altRef children that list its alts.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named set of port alts selected together; alts refers to them by portConfigSetRef.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portConfigSet", propOrder = {"altRef"})
public class PortConfigSet {

	// Mapped to repeated altRef elements by field name; JAXB appends them in document order.
	protected List<Reference> altRef;
	@XmlAttribute(name = "id", required = true)
	protected String id;

	// Lazily created live list; callers add references through it.
	public List<Reference> getAltRef() {
		if (altRef == null) {
			altRef = new ArrayList<Reference>();
		}
		return this.altRef;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

}

package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper around a repeated portConfigSet element; it has no attributes of its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portConfigSets", propOrder = {"portConfigSet"})
public class PortConfigSets {

	protected List<PortConfigSet> portConfigSet;

	/**
	 * Gets the value of the portConfigSet property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
	 * portConfigSet property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 *    getPortConfigSet().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PortConfigSet }
	 *
	 *
	 */
	public List<PortConfigSet> getPortConfigSet() {
		// Created on first access, so callers add items through this getter; an empty list
		// marshals no child elements.
		if (portConfigSet == null) {
			portConfigSet = new ArrayList<PortConfigSet>();
		}
		return this.portConfigSet;
	}

}

package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Root holds a list of group allocations, each a required group name with its altRef elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupAllocations", propOrder = { "groupAllocation" })
public class GroupAllocations {

	protected List<GroupAllocation> groupAllocation;

	/**
	 * Gets the value of the groupAllocation property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the groupAllocation property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 *    getGroupAllocation().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link GroupAllocations.GroupAllocation}
	 *
	 */
	public List<GroupAllocation> getGroupAllocation() {
		// Created lazily, so a document with no groupAllocation elements yields an empty list
		// rather than null.
		if (groupAllocation == null) {
			groupAllocation = new ArrayList<GroupAllocation>();
		}
		return groupAllocation;
	}

	/**
	 *
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"altRef"})
	public static class GroupAllocation {

		protected List<Reference> altRef;
		// Required in the schema, but stays null until set or read from a document.
		@XmlAttribute(name = "group", required = true)
		protected String group;

		/**
		 * Gets the value of the altRef property.
		 *
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the altRef property.
		 *
		 * <p>
		 * For example, to add a new item, do as follows:
		 *
		 * <pre>
		 *    getAltRef().add(newItem);
		 * </pre>
		 *
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link Reference }
		 *
		 *
		 */
		public List<Reference> getAltRef() {
			// Lazy like getGroupAllocation; the elements are named altRef after the field, since
			// no @XmlElement overrides it.
			if (altRef == null) {
				altRef = new ArrayList<Reference>();
			}
			return this.altRef;
		}

		/**
		 * Gets the value of the group property.
		 *
		 */
		public String getGroup() {
			return group;
		}

		/**
		 * Sets the value of the group property.
		 *
		 */
		public void setGroup(String value) {
			this.group = value;
		}

	}

}

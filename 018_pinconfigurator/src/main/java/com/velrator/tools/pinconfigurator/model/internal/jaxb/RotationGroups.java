package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root list of rotation groups; each group has an id, an altRef attribute, an optional association
 * and one or more rotationSet elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rotationGroups", propOrder = { "rotationGroup" })
public class RotationGroups {

	protected List<RotationGroup> rotationGroup;

	public List<RotationGroup> getRotationGroup() {
		// Never null; an empty list means no rotationGroup elements.
		if (rotationGroup == null) {
			rotationGroup = new ArrayList<RotationGroup>();
		}
		return rotationGroup;
	}

	// propOrder fixes marshalled output: association first, then every rotationSet.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "association", "rotationSet" })
	public static class RotationGroup {

		protected RotationGroup.Association association;
		// Required means at least one rotationSet in the schema; the list is still empty until
		// filled.
		@XmlElement(required = true)
		protected List<AltRefGroup> rotationSet;
		@XmlAttribute(name = "id", required = true)
		protected String id;
		// altRef is an attribute string here, unlike the altRef elements of GroupAllocation.
		@XmlAttribute(name = "altRef", required = true)
		protected String altRef;

		/**
		 * Gets the value of the association property.
		 *
		 * @return possible object is {@link RotationGroup.Association }
		 *
		 */
		public RotationGroup.Association getAssociation() {
			// Null when the document has no association element.
			return association;
		}

		/**
		 * Sets the value of the association property.
		 *
		 * @param value allowed object is {@link RotationGroup.Association }
		 *
		 */
		public void setAssociation(RotationGroup.Association value) {
			this.association = value;
		}

		/**
		 * Gets the value of the rotationSet property.
		 *
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
		 * rotationSet property.
		 *
		 * <p>
		 * For example, to add a new item, do as follows:
		 *
		 * <pre>
		 *    getRotationSet().add(newItem);
		 * </pre>
		 *
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link AltRefGroup }
		 *
		 *
		 */
		public List<AltRefGroup> getRotationSet() {
			// Lazy like the other lists; callers fill it through this getter.
			if (rotationSet == null) {
				rotationSet = new ArrayList<AltRefGroup>();
			}
			return this.rotationSet;
		}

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
		 * Gets the value of the altRef property.
		 *
		 */
		public String getAltRef() {
			return altRef;
		}

		/**
		 * Sets the value of the altRef property.
		 *
		 */
		public void setAltRef(String value) {
			this.altRef = value;
		}

		/**
		 *
		 * <p>
		 * Java class for anonymous complex type.
		 *
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "configRef" })
		public static class Association {

			protected List<Reference> configRef;

			/**
			 * Gets the value of the configRef property.
			 *
			 * <p>
			 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
			 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
			 * configRef property.
			 *
			 * <p>
			 * For example, to add a new item, do as follows:
			 *
			 * <pre>
			 *    getConfigRef().add(newItem);
			 * </pre>
			 *
			 * <p>
			 * Objects of the following type(s) are allowed in the list {@link Reference }
			 *
			 *
			 */
			public List<Reference> getConfigRef() {
				// Never null; holds the configRef references of this association in document
				// order.
				if (configRef == null) {
					configRef = new ArrayList<Reference>();
				}
				return this.configRef;
			}

		}

	}

}

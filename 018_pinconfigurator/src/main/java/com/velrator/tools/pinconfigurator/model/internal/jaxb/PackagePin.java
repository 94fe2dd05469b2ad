package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One pin entry of a package layout; only name and ref are required, the rest are optional and
 * read as null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "packagePin")
public class PackagePin {

	/**
	 * Required in the schema, yet null on a fresh instance until set.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "ref", required = true)
	protected String ref;
	/**
	 * Holds one EnumPinLocation constant; null when the attribute is missing.
	 */
	@XmlAttribute(name = "loc")
	protected EnumPinLocation loc;
	/**
	 * centerPos is kept as raw text; no number parsing happens here.
	 */
	@XmlAttribute(name = "centerPos")
	protected String centerPos;
	/**
	 * Boxed so that an absent padding stays null and is distinguishable from zero; callers must
	 * null-check before unboxing.
	 */
	@XmlAttribute(name = "paddingAfter")
	protected Integer paddingAfter;
	@XmlAttribute(name = "paddingBefore")
	protected Integer paddingBefore;
	@XmlAttribute(name = "defaultName")
	protected String defaultName;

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
	 * Gets the value of the ref property.
	 *
	 */
	public String getRef() {
		return ref;
	}

	/**
	 * Sets the value of the ref property.
	 *
	 */
	public void setRef(String value) {
		this.ref = value;
	}

	/**
	 * Gets the value of the loc property.
	 *
	 */
	public EnumPinLocation getLoc() {
		return loc;
	}

	/**
	 * Sets the value of the loc property.
	 *
	 */
	public void setLoc(EnumPinLocation value) {
		this.loc = value;
	}

	/**
	 * Gets the value of the centerPos property.
	 *
	 */
	public String getCenterPos() {
		return centerPos;
	}

	/**
	 * Sets the value of the centerPos property.
	 *
	 */
	public void setCenterPos(String value) {
		this.centerPos = value;
	}

	/**
	 * Gets the value of the paddingAfter property.
	 *
	 */
	public Integer getPaddingAfter() {
		return paddingAfter;
	}

	/**
	 * Sets the value of the paddingAfter property.
	 *
	 */
	public void setPaddingAfter(Integer value) {
		this.paddingAfter = value;
	}

	/**
	 * Gets the value of the paddingBefore property.
	 *
	 */
	public Integer getPaddingBefore() {
		return paddingBefore;
	}

	/**
	 * Sets the value of the paddingBefore property.
	 *
	 */
	public void setPaddingBefore(Integer value) {
		this.paddingBefore = value;
	}

	/**
	 * Gets the value of the defaultName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getDefaultName() {
		return defaultName;
	}

	/**
	 * Sets the value of the defaultName property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setDefaultName(String value) {
		this.defaultName = value;
	}

}

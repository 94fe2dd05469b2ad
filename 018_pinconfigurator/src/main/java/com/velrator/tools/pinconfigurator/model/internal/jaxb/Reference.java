package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reference")
public class Reference {

	/**
	 * refId is required; the other attributes are optional and null when absent.
	 */
	@XmlAttribute(name = "refId", required = true)
	protected String refId;
	@XmlAttribute(name = "portConfigSetRef")
	protected String portConfigSetRef;
	@XmlAttribute(name = "opModeRef")
	protected String opModeRef;
	@XmlAttribute(name = "lockConfig")
	protected Boolean lockConfig;

	/**
	 * Gets the value of the refId property.
	 *
	 */
	public String getRefId() {
		return refId;
	}

	/**
	 * Sets the value of the refId property.
	 *
	 */
	public void setRefId(String value) {
		this.refId = value;
	}

	/**
	 * Gets the value of the portConfigSetRef property.
	 *
	 */
	public String getPortConfigSetRef() {
		return portConfigSetRef;
	}

	/**
	 * Sets the value of the portConfigSetRef property.
	 *
	 */
	public void setPortConfigSetRef(String value) {
		this.portConfigSetRef = value;
	}

	/**
	 * Gets the value of the opModeRef property.
	 *
	 */
	public String getOpModeRef() {
		return opModeRef;
	}

	/**
	 * Sets the value of the opModeRef property.
	 *
	 */
	public void setOpModeRef(String value) {
		this.opModeRef = value;
	}

	/**
	 * Gets the value of the lockConfig property.
	 *
	 */
	public Boolean isLockConfig() {
		// Absent lockConfig reads as false, never null, so callers cannot tell an omitted
		// attribute from an explicit false.
		if (lockConfig == null) {
			return false;
		} else {
			return lockConfig;
		}
	}

	/**
	 * Sets the value of the lockConfig property.
	 *
	 */
	public void setLockConfig(Boolean value) {
		// Passing null drops the attribute on marshal; the getter still reports false.
		this.lockConfig = value;
	}

}

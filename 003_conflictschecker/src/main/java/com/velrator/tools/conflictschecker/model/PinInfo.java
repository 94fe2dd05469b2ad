/*
 * Holds a pin's name, the port it occupies and its config option in a form JAXB can bind through
 * its fields.
 */
package com.velrator.tools.conflictschecker.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;

@XmlAccessorType(XmlAccessType.FIELD)
public class PinInfo implements IModulePeripheralPinInfo {
	private String pinName;
	private String pinPort;
	private ConfigOption pinOption;

	public PinInfo() {}
	/**
	 * The arguments go in the order name, option, port, which differs from the field order.
	 * ConflictsController.copyInfoPin follows this order.
	 */
	public PinInfo(String name, ConfigOption option, String port) {
		this.pinName = name;
		this.pinOption = option;
		this.pinPort = port;
	}
	public void setPinName(String name) {
		this.pinName = name;
	}
	public void setPinOption(ConfigOption option) {
		this.pinOption = option;
	}
	public void setPinPort(String port) {
		this.pinPort = port;
	}
	
	@Override
	public String getPinName() {
		return pinName;
	}

	@Override
	public ConfigOption getPinOption() {
		return pinOption;
	}

	@Override
	public String getPinPort() {
		return pinPort;
	}

}

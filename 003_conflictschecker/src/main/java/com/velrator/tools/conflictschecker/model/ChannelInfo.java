/*
 * Holds one channel's number, config option and pins in a form JAXB can bind through its fields.
 * ConflictsController builds these in copyInfoChannel when it saves a copy of a module tree.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;

@XmlAccessorType(XmlAccessType.FIELD)
public class ChannelInfo implements IModulePeripheralChannelInfo {
	private String channelNumber;
	private ConfigOption channelOption;
	/**
	 * Names PinInfo as the class JAXB creates for each element, because the list is declared with
	 * an interface type.
	 */
	@XmlElement(type = PinInfo.class)
	private List<IModulePeripheralPinInfo> pinInfo;

	
	public ChannelInfo() {}
	/**
	 * The pin list is stored by reference, so later changes to it show through getPinInfo.
	 */
	public ChannelInfo(String number, ConfigOption option, List<IModulePeripheralPinInfo> pins) {
		this.channelNumber = number;
		this.channelOption = option;
		this.pinInfo = pins;
	}
	public void setChannelNumber(String number) {
		this.channelNumber = number;
	}
	public void setChannelOption(ConfigOption option) {
		this.channelOption = option;
	}
	public void setPinInfo(List<IModulePeripheralPinInfo> pins) {
		this.pinInfo = pins;
	}
	
	@Override
	public String getChannelNumber() {
		return channelNumber;
	}

	@Override
	public ConfigOption getChannelOption() {
		return channelOption;
	}

	@Override
	public List<IModulePeripheralPinInfo> getPinInfo() {
		return pinInfo;
	};

}

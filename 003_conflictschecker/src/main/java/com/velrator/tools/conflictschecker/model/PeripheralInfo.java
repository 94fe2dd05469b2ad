/*
 * Holds a peripheral's name, loose pins and channels in a form JAXB can bind through its fields.
 * These objects make up the peripheral level of the saved copy that ConflictsController builds.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PeripheralInfo implements IModulePeripheralInfo {
	private String peripheralName;
	/**
	 * Each interface-typed list names its element class, PinInfo here and ChannelInfo below, so
	 * JAXB can create the elements when reading.
	 */
	@XmlElement(type = PinInfo.class)
	private List<IModulePeripheralPinInfo> pinInfo;
	@XmlElement(type = ChannelInfo.class)
	private List<IModulePeripheralChannelInfo> channelInfo;
	
	public PeripheralInfo() {}
	/**
	 * The lists are stored as given, not copied. ConflictsController passes lists it has just
	 * built.
	 */
	public PeripheralInfo(String name, List<IModulePeripheralPinInfo> pins, List<IModulePeripheralChannelInfo> channels) {
		this.peripheralName = name;
		this.pinInfo = pins;
		this.channelInfo = channels;
	}
	public void setPeripheralName(String name) {
		this.peripheralName = name;
	}
	public void setPinInfo(List<IModulePeripheralPinInfo> pins) {
		this.pinInfo = pins;
	}
	public void setChannelInfo(List<IModulePeripheralChannelInfo> channels) {
		this.channelInfo = channels;
	}
	
	@Override
	public String getPeripheralName() {
		return peripheralName;
	}

	@Override
	public List<IModulePeripheralPinInfo> getPinInfo() {
		return pinInfo;
	}

	@Override
	public List<IModulePeripheralChannelInfo> getChannelInfo() {
		return channelInfo;
	}

}

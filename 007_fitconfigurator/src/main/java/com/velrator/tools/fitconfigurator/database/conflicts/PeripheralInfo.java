package com.velrator.tools.fitconfigurator.database.conflicts;

import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.database.NodeModel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Model Class for Peripheral Information.
 */
@XmlAccessorType(XmlAccessType.FIELD)

public class PeripheralInfo extends NodeModel implements IModulePeripheralInfo
{

	/* Unique Peripheral Name of the FIT Peripherals */
	private String peripheralName;

	/*
	 * Pin Information (nodes) of the Peripheral contained by the FIT Modules
	 */
	@XmlElement(type = PinInfo.class)
	private List<IModulePeripheralPinInfo> pinInfo;

	/**
	 * Channel Information (nodes) contained by the FIT Modules
	 */
	@XmlElement(type = ChannelInfo.class)
	private List<IModulePeripheralChannelInfo> channelInfo;

	/**
	 * Setter Method for Name of the FIT Peripheral
	 * 
	 * @param name
	 *            Name of the FIT Peripheral
	 */
	public void setPeripheralName(String name)
	{
		this.peripheralName = name;
	}

	/**
	 * Setter Method for Pin Info of the FIT Peripheral
	 * 
	 * @param pins
	 *            Pin (nodes) in the peripheral
	 */
	public void setPinInfo(List<IModulePeripheralPinInfo> pins)
	{
		// These pins belong to the peripheral itself and are separate from the pin lists each
		// ChannelInfo holds. The list is stored by reference.
		this.pinInfo = pins;
	}

	/**
	 * Setter Method for Channel Info of the FIT Peripheral
	 * 
	 * @param channels
	 *            Channel (nodes) in the peripheral
	 */
	public void setChannelInfo(List<IModulePeripheralChannelInfo> channels)
	{
		// The channel list is stored by reference, and null is accepted. hasChannels treats null
		// as empty.
		this.channelInfo = channels;
	}

	/**
	 * Getter Method for Name of the FIT Peripheral
	 * 
	 * @return Peripheral name
	 */
	public String getPeripheralName()
	{
		return this.peripheralName;
	}

	/**
	 * Getter Method for Pin Info of the FIT Peripheral
	 * 
	 * @return Pin(nodes) in the peripheral
	 */
	public List<IModulePeripheralPinInfo> getPinInfo()
	{
		// May return null; use hasPins to test for content.
		return this.pinInfo;
	}

	/**
	 * Getter Method for Channel Info of the FIT Peripheral
	 * 
	 * @return Channel(nodes) in the peripheral
	 */
	public List<IModulePeripheralChannelInfo> getChannelInfo()
	{
		return this.channelInfo;
	}

	/**
	 * Checks if pins are present in the peripheral.
	 * 
	 * @return true for existing pins false if the pins list is empty
	 */
	public boolean hasPins()
	{
		// A null list and an empty list both count as no pins.
		if (this.pinInfo != null)
		{
			return !this.pinInfo.isEmpty();
		}
		return false;
	}

	/**
	 * Checks if channels are present in the peripheral.
	 * 
	 * @return false if channel are not present
	 */
	public boolean hasChannels()
	{
		// A null list and an empty list both count as no channels.
		if (this.channelInfo != null)
		{
			return !this.channelInfo.isEmpty();
		}
		return false;
	}

}

/*
 * JAXB-mapped record of one channel: its name, a status string and its pins, written by field
 * access in the order channelName, channelStatus, pins. The pins go inside a pins wrapper element,
 * one pin element each.
 */
package com.velrator.tools.fitconfigurator.database;

import com.velrator.tools.fitconfigurator.Messages;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "channel", propOrder = { "channelName", "channelStatus", "pins" })
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SettingChannelInfo {
    @XmlElementWrapper(name = "pins")
    @XmlElement(name = "pin")
    private ArrayList<SettingPinInfo> pins = new ArrayList<>();
    private String channelName;
    // New channels start with the text of Messages.SettingChannelInfo_0 until setChannelStatus
    // changes it.
    private String channelStatus = Messages.SettingChannelInfo_0;

    // JAXB needs this no-argument constructor to create instances when unmarshalling.
    public SettingChannelInfo() {

    }

    public void addPinInfo(SettingPinInfo pin) {
        this.pins.add(pin);
    }

    /**
     * @return the pins
     */
    public ArrayList<SettingPinInfo> getPins() {
        // Returns the live list, so callers' changes show up in the next marshalling.
        return pins;
    }

    /**
     * @param pins the pins to set
     */
    public void setPins(ArrayList<SettingPinInfo> pins) {
        // A null list here makes addPinInfo and addPinsInfo throw NullPointerException.
        this.pins = pins;
    }

    /**
     * @param pin the pin to add
     */
    public void addPinsInfo(SettingPinInfo pin) {
        this.pins.add(pin);
    }

    /**
     * @return the channelName
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * @param channelName the channelName to set
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * @return the channelStatus
     */
    public String getChannelStatus() {
        return channelStatus;
    }

    /**
     * @param channelStatus the channelStatus to set
     */
    public void setChannelStatus(String channelStatus) {
        this.channelStatus = channelStatus;
    }
}

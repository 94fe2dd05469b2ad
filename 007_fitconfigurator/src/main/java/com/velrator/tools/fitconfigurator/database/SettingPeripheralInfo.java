/*
 * JAXB-mapped record of one peripheral with a name, pin and channel status strings, and lists of
 * pins and channels, each list inside its own wrapper element. Field access is used, and the
 * explicit propOrder sets the element order in place of the alphabetical accessor order.
 * SettingModuleInfo.getUsedStatus reads both status strings to decide whether a module is in use.
 */
package com.velrator.tools.fitconfigurator.database;

import com.velrator.tools.fitconfigurator.Messages;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "peripheral", propOrder = { "peripheralName", "channelStatus", "pinStatus", "pins", "channels"})
@XmlRootElement
public class SettingPeripheralInfo {

    @XmlElementWrapper(name="pins")
    @XmlElement(name="pin")
    private ArrayList<SettingPinInfo> pins= new ArrayList<>();

    @XmlElementWrapper(name="channels")
    @XmlElement(name="channel")
    private ArrayList<SettingChannelInfo> channels = new ArrayList<>();

    public String peripheralName;
    // These defaults mark an untouched peripheral: getUsedStatus counts it as used once
    // channelStatus differs, ignoring case, from Messages.SettingPeripheralInfo_1 or pinStatus no
    // longer ends with Messages.SettingPeripheralInfo_0, and a null status makes that check throw
    // NullPointerException.
    public String pinStatus = Messages.SettingPeripheralInfo_0;
    public String channelStatus = Messages.SettingPeripheralInfo_1;

    // JAXB needs this no-argument constructor when unmarshalling.
    public SettingPeripheralInfo() {

    }

    public void addPinInfo(SettingPinInfo pin) {
        this.pins.add(pin);
    }

    /**
     * @return the pins
     */
    public ArrayList<SettingPinInfo> getPins() {
        // Returns the live list, not a copy.
        return pins;
    }

    /**
     * @return the pinAssignedStatus
     */
    public String getPinStatus() {
        return pinStatus;
    }

    /**
     * @param pinStatus
     *            the pinStatus to set
     */
    public void setPinStatus(String pinStatus) {
        this.pinStatus = pinStatus;
    }

    /**
     * @return the channelAssignedStatus
     */
    public String getChannelStatus() {
        return channelStatus;
    }

    /**
     * @param channelStatus
     *            the channelStatus to set
     */
    public void setChannelStatus(String channelStatus) {
        this.channelStatus = channelStatus;
    }

    /**
     * @param pins
     *            the pins to set
     */
    public void setPins(ArrayList<SettingPinInfo> pins) {
        this.pins = pins;
    }

    /**
     * @return the channels
     */
    public ArrayList<SettingChannelInfo> getChannels() {
        // Returns the live list; after setChannels(null), addChannelInfo throws
        // NullPointerException.
        return channels;
    }

    /**
     * @param channels
     *            the channels to set
     */
    public void setChannels(ArrayList<SettingChannelInfo> channels) {
        this.channels = channels;
    }

    public void addChannelInfo(SettingChannelInfo channel) {
        this.channels.add(channel);
    }

    public String getPeripheralName() {
        return this.peripheralName;
    }

    public void setPeripheralName(String name) {
        this.peripheralName = name;
    }

}

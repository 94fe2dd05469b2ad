package com.velrator.tools.pinconfigurator.api;

import java.util.List;

/**
 * Provides information about the ports, pins and peripherals of the pin configuration.
 */
public interface IPinInfoProvider {

  /**
   * return the all of secure pins information which have sharing peripheral
   * 
   * @return return all of secure pins list containing ports on secure core
   * @deprecated in 1.3, use {@link #getModifiedSecurePortInfo()} instead.
   */
  // <method name="getSecurePortInfo" return="List<IPortInfo>">
  // <description>
  // return all of secure pins which have sharing peripheral, will be removed in
  // the future
  // </description>
  // </method>
  @Deprecated(since= "1.3", forRemoval= true)
  List<IPortInfo> getSecurePortInfo();

  /**
   * only return the secure pins, which is locked by secure part, these pins should be auto added in non-secure part while non-secure part exists.
   * 
   * @return return all of secure pins which have fixed information.
   */
  // <method name="getLockedPortInfo" return="List<IPortInfo>">
  // <description>
  // only return the secure pins, which is locked by secure part, these pins should be auto added in non-secure part while non-secure part exists.
  // </description>
  // </method>
  List<IPortInfo> getLockedPortInfo();

  /**
   * return all of modified secure pins information
   * 
   * @return return all of modified secure pins
   */
  // <method name="getModifiedSecurePortInfo" return="List<IPortInfo>">
  // <description>
  // return all of modified secure pins information
  // </description>
  // </method>
  List<IPortInfo> getModifiedSecurePortInfo();

  // <method name="getPortInfo" return="List<IPortInfo>">
  // <description>
  // return return all of pins list containing ports
  // </description>
  // </method>
  List<IPortInfo> getPortInfo();

  // <method name="getPeripheralInfo" return="List<IPeripheralInfo>">
  // <description>
  // return return all of peripherals list containing peripherals
  // </description>
  // </method>
  List<IPeripheralInfo> getPeripheralInfo();

  // <method name="getPinInfo" return="List<IPinInfo>">
  // <params>
  // <param name="pinNum" type="String"></param>
  // </params>
  // <description>
  // return the list of all pins according to pin number
  // </description>
  // </method>
  List<IPinInfo> getPinInfo(String pinNum);

  // <method name="getAltInfo" return="IAltInfo">
  // <params>
  // <param name="id" type="String"></param>
  // </params>
  // <description>
  // return the alt info list according to the function pin function info
  // </description>
  // </method>
  IAltInfo getAltInfo(String id);

  // <method name="getAltInfo" return="IAltInfo">
  // <params>
  // <param name="pinNum" type="String"></param>
  // <param name="altID" type="String"></param>
  // </params>
  // <description>
  // return the alt info list according to the function pin function info
  // </description>
  // </method>
  IAltInfo getAltInfo(String pinNum, String altID);

  // <method name="getPinSettingInfo" return="List<IPinReport>">
  // <params>
  // <param name="pinNum" type="String"></param>
  // </params>
  // <description>
  // return the list of all settings in pin, null in this time
  // </description>
  // </method>
  List<IPinReport> getPinSettingInfo(String pinNum);

  // <method name="getPinConfigurationInfo" return="List<IPinConfigurationInfo>">
  // <description>
  // return pin configuration list which including name, symbol, and status
  // </description>
  // </method>
  List<IPinConfigurationInfo> getPinConfigurationInfo();

  // <method name="getAssignedPeripheralInfo" return="List<IPeripheralInfo>">
  // <params>
  // <param name="signalID" type="String"></param>
  // </params>
  // <description>
  // return the list of assigned peripheral IP information, each peripheral contain id and name, but now peripheral mutex name was null
  // we can use this function for get assigned info and mutex name
  // </description>
  // </method>
  List<IPeripheralInfo> getAssignedPeripheralInfo(String signalID);

}

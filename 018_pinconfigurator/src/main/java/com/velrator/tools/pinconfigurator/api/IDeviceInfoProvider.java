package com.velrator.tools.pinconfigurator.api;

/**
 * To be implemented in the builder; provides the device information.
 */
public interface IDeviceInfoProvider {

  // <method name="getDeviceName" return="String">
  // <description>
  // device type info
  // </description>
  // </method>
  String getDeviceName();

  // <method name="getDevicePartNumber" return="String">
  // <description>
  // device part number info
  // </description>
  // </method>
  String getDevicePartNumber();

  // <method name="getDeviceFamilyName" return="String">
  // <description>
  // device family name info
  // </description>
  // </method>
  String getDeviceFamilyName();

}

package com.velrator.tools.pinconfigurator.api;

/**
 * the interface can be used for all of these methods getMutexGroup(), getAssignedPeripheralInfo(), getPeripheralInfo()
 */
public interface IPeripheralInfo {
  // <method name="getId" return="String">
  // <description>
  // return the id of the peripheral IP.
  // </description>
  // </method>
  String getId();

  // <method name="getName" return="String">
  // <description>
  // return the name of the peripheral IP.
  // </description>
  // </method>
  String getName();

}

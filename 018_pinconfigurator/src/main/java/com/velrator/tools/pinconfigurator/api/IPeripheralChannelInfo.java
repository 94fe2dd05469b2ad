package com.velrator.tools.pinconfigurator.api;

/**
 * Peripheral channel
 */
public interface IPeripheralChannelInfo {

  // <method name="getChannel" return="String">
  // <description>
  // return the channel of the peripheral IP.
  // </description>
  // </method>
  String getChannel();

  // <method name="getId" return="String">
  // <description>
  // return the id of the peripheral IP.
  // </description>
  // </method>
  String getId();

}

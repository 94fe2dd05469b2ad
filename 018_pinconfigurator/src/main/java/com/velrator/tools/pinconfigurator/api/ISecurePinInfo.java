package com.velrator.tools.pinconfigurator.api;

/**
 * Contains secure pin information.
 */
public interface ISecurePinInfo {

  // <method name="getPinName" return="String">
  // <description>
  // return pin name ex. p100
  // </description>
  // </method>
  String getPinName();


  // <method name="getDisplayCoreName" return="String">
  // <description>
  // return the core name which this pin belongs to ex. CM33
  // </description>
  // </method>
  String getDisplayCoreName();
}

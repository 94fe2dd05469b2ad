package com.velrator.tools.pinconfigurator.api;

/**
 * To be implemented by the builder
 */
public interface ILegacyPinConfigInfo {

  // <method name="getName" return="String">
  // <description>
  // return the name of the pin configuration.
  // </description>
  // </method>
  String getName();

  // <method name="isActive" return="boolean">
  // <description>
  // return true if the pin configuration is active, return false otherwise.
  // </description>
  // </method>
  boolean isActive();

  // <method name="getSymbol" return="String">
  // <description>
  // return the symbol of the pin configuration.
  // </description>
  // </method>
  String getSymbol();

}

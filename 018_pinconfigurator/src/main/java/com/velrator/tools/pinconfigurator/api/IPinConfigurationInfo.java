package com.velrator.tools.pinconfigurator.api;

/**
 * This interface contains the pin configuration information.
 */
public interface IPinConfigurationInfo {

  // <method name="getSymbol" return="String">
  // <description>
  // return the symbol of the pin configuration.
  // </description>
  // </method>
  String getSymbol();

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

  // <method name="isSelected" return="boolean">
  // <description>
  // return true if the pin configuration is selected, return false otherwise.
  // </description>
  // </method>
  boolean isSelected();
}

package com.velrator.tools.pinconfigurator.api;

/**
 * To generate structure of package
 */
public interface IPinInfo {

  // <method name="getId" return="String">
  // <description>
  // return the id of the pin according to pin number
  // </description>
  // </method>
  String getId();

  // <method name="getName" return="String">
  // <description>
  // return the name of the pin according to pin number
  // </description>
  // </method>
  String getName();

  // <method name="isFixedConnection" return="boolean">
  // <description>
  // return true if the pin has fixed connection, otherwise return false.
  // </description>
  // </method>
  boolean isFixedConnection();

}

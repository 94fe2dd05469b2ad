package com.velrator.tools.pinconfigurator.api;

/**
 * To generate structure of package
 */
public interface IPortInfo {

  // <method name="getId" return="String">
  // <description>
  // return the id of the port
  // </description>
  // </method>
  String getId();

  // <method name="getName" return="String">
  // <description>
  // return the name of the port
  // </description>
  // </method>
  String getName();

  // <method name="getPort" return="String">
  // <description>
  // return the port
  // </description>
  // </method>
  String getPort();

}

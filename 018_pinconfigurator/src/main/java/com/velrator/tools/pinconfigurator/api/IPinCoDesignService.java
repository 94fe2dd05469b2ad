package com.velrator.tools.pinconfigurator.api;

import org.w3c.dom.Node;

/**
 * Interface provides functionality to access Pin Configurator for co design info generation.
 */
public interface IPinCoDesignService {

  // <method name="validatePin" return="IPinWithStatus">
  // <params>
  // <param name="pinWithStatus" type="IPinWithStatus"></param>
  // </params>
  // <description>
  // Validate input parsed
  // </description>
  // </method>
  IPinWithStatus validatePin(IPinWithStatus pinWithStatus);

  // <method name="applyPin" return="boolean">
  // <params>
  // <param name="pinWithStatus" type="IPinWithStatus"></param>
  // </params>
  // <description>
  // return true if success, false otherwise
  // </description>
  // </method>
  boolean applyPin(IPinWithStatus pinWithStatus);

  // <method name="saveAsCoDesignPinConfig" return="void">
  // <params>
  // <param name="element" type="Node"></param>
  // </params>
  // <description>
  // save as co design pin settings
  // </description>
  // </method>
  void saveAsCoDesignPinConfig(Node element);

}

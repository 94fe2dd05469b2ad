package com.velrator.tools.pinconfigurator.api;

import com.velrator.tools.pinconfigurator.scripting.IGenericPinConfiguration;

/**
 * PinConfiguration info, for scripting.
 */
public interface IPinScriptingProvider {

  // <method name="getPinConfigurations" return="IGenericPinConfiguration[]">
  // <description>
  // returns an array of all existing pin configurations generic interface
  // </description>
  // </method>
  IGenericPinConfiguration[] getPinConfigurations();
}

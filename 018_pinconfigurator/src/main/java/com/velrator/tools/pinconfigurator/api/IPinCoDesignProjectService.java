package com.velrator.tools.pinconfigurator.api;

import org.eclipse.core.runtime.CoreException;

/**
 * Service for Pin Configurator integration with co design
 */
public interface IPinCoDesignProjectService {

  // <method name="openDDSCConfiguration" return="void">
  // <params>
  // <param name="fileContent" type="String"></param>
  // </params>
  // <description>
  // Open .ddsc configuration file containing all clocks and pins settings
  // </description>
  // </method>
  void openDDSCConfiguration(String fileContent) throws CoreException;


}

package com.velrator.tools.pinconfigurator.api;

import java.util.Collections;
import java.util.Map;

/**
 * The project information for the pin configurator including: core display name, first project, or core selection in secure project. It should not be mandatory to implement, and do not interrupt if failing to query the information from the implementation
 */
public interface IProjectInfoProvider {

  // <method name="isSynergy" return="boolean">
  // <description>
  // returns true if it is in synergy project, by default is false.
  // </description>
  // </method>
  default boolean isSynergy() {
    // Every method has a default, so a provider overrides only what it knows. The rest fall back
    // to neutral values.
    return false;
  }

  // <method name="isFirstProject" return="boolean">
  // <description>
  // returns true if it is the first project in solution, by default is false.
  // </description>
  // </method>
  default boolean isFirstProject() {
    return false;
  }

  // <method name="getCoreDisplayName" return="String">
  // <description>
  // returns the name of core loading pin configurator, it is used for displaying in peripheral view. by default is "".
  // </description>
  // </method>
  default String getCoreDisplayName() {
    // The default is an empty string rather than null, so display code can use it directly.
    return "";
  }

  // <method name="getCoreNames" return="Map<String, String>">
  // <description>
  // return the map contain all of core information. The key is the name, the value is the version for checking if the project needs to be migrated. by default is empty map.
  // </description>
  // </method>
  default Map<String, String> getCoreNames() {
    // The default empty map is immutable.
    return Collections.emptyMap();
  }

  // <method name="isSecureProject" return="boolean">
  // <description>
  // returns true if the context is secure project, by default is false.
  // </description>
  // </method>
  default boolean isSecureProject() {
    // With both secure defaults false, a provider that overrides neither is treated as neither
    // secure nor non-secure.
    return false;
  }

  // <method name="isNonSecureProject" return="boolean">
  // <description>
  // returns true if the context is non-secure project, by default is false.
  // </description>
  // </method>
  default boolean isNonSecureProject() {
    return false;
  }

  // <method name="isSupportPincfgRef" return="boolean">
  // <description>
  // returns true if the context is the toolchain supports pincfg template that contains PinConfigurator extension.
  // </description>
  // </method>
  default boolean isSupportPincfgRef() {
    return false;
  }
}

package com.velrator.tools.pinconfigurator.api;

import java.util.Collections;
import java.util.List;

/**
 * The altInfo element
 */
public interface IAltInfo {

  // <method name="getId" return="String">
  // <description>
  // return the id of the alt function.
  // </description>
  // </method>
  String getId();

  // <method name="getName" return="String">
  // <description>
  // return the name of the alt function.
  // </description>
  // </method>
  String getName();

  // <method name="isFixedConnection" return="boolean">
  // <description>
  // return true if the alt function is a fixed connection, and false
  // otherwise.
  // </description>
  // </method>
  boolean isFixedConnection();

  /**
   * @return the function which can be shared with this function, or empty if none.
   */
  // <method name="getShareFuncs" return="List<String>">
  // <description>
  // return the list of shareable alt functions, or empty if none.
  // </description>
  // </method>
  default List<String> getShareFuncs() {
    // By default a function shares with nothing. The returned empty list is immutable, so callers
    // must not add to it.
    return Collections.emptyList();
  }

}

package com.velrator.tools.pinconfigurator.api;

/**
 * Utility interface for carrying information about the apply status and validation status.
 */
public interface IPinWithStatus {
  // <method name="getPinNumber" return="IValidationStatus<String>">
  // <description>
  // the container of pin number itself and its validation status.
  // </description>
  // </method>
  IValidationStatus<String> getPinNumber();

  // <method name="getFunction" return="IValidationStatus<String>">
  // <description>
  // the container of pin function itself and its validation status.
  // </description>
  // </method>
  IValidationStatus<String> getFunction();

  // <method name="getDirection" return="IValidationStatus<String>">
  // <description>
  // the container of pin direction and its validation status.
  // </description>
  // </method>
  IValidationStatus<String> getDirection();

  // <method name="getSymbolicName" return="IValidationStatus<String>">
  // <description>
  // the container of pin symbolic name itself and its validation status.
  // </description>
  // </method>
  IValidationStatus<String> getSymbolicName();

  // <method name="setApplyStatus" return="void">
  // <params>
  // <param name="status" type="ApplyStatus"></param>
  // </params>
  // <description>
  // sets the apply status if no validation success, will be skipped.
  // </description>
  // </method>
  void setApplyStatus(ApplyStatus status);

  // <method name="getApplyStatus" return="ApplyStatus">
  // <description>
  // returns the apply status.
  // </description>
  // </method>
  ApplyStatus getApplyStatus();

  /**
   * The enum represents how to apply pin settings.
   */
  enum ApplyStatus {
    /**
     * means no operations.
     */
    SKIP,
    /**
     * means set the information to a pin whose function is not allocated.
     */
    ADD,
    /**
     * means clear information of allocated function.
     */
    REMOVE,
    /**
     * means modify some information of an allocated function.
     */
    MODIFY
  }
}

package com.velrator.tools.pinconfigurator.api;

/**
 * A holder of a value, the value's validation status and failed message.
 * The interface is used to pass a pair of value/msg to service like {@link IPinCoDesignProjectService}
 * 
 * @param <T> the type of the value which will be stored in this instance.
 */
public interface IValidationStatus<T> {
  // <method name="getValue" return="T">
  // <description>
  // return the value for validating.
  // </description>
  // </method>
  T getValue();

  // <method name="isValid" return="boolean">
  // <description>
  // returns the validation status of the value.
  // </description>
  // </method>
  boolean isValid();

  // <method name="getMessage" return="String">
  // <description>
  // return the failed message for the failed validation.
  // </description>
  // </method>
  String getMessage();

  // <method name="setValid" return="void">
  // <params>
  // <param name="valid" type="boolean"></param>
  // </params>
  // <description>
  // sets the validation status of the value
  // </description>
  // </method>
  void setValid(boolean valid);

  // <method name="setMessage" return="void">
  // <params>
  // <param name="message" type="String"></param>
  // </params>
  // <description>
  // sets the failed message of the validation.
  // </description>
  // </method>
  void setMessage(String message);

  // <method name="markInvalid" return="void">
  // <params>
  // <param name="errorMessage" type="String"></param>
  // </params>
  // <description>
  // Calling this method will mark the validated value as invalid in one go.
  // For more details, see {@link #setValid(boolean)} and {@link #setMessage(String)}.
  // </description>
  // </method>
  /**
   * Calling this method will mark the validated value as invalid in one go.
   * For more details, see {@link #setValid(boolean)} and {@link #setMessage(String)}.
   * 
   * @param errorMessage same as {@link #setMessage(String)}
   */
  default void markInvalid(String errorMessage) {
    // Marks the value invalid first and then records the reason. The old value is left untouched.
    // Overriding setValid or setMessage also changes what this does.
    setValid(false);
    setMessage(errorMessage);
  }

  // <method name="setOldValue" return="void">
  // <params>
  // <param name="oldValue" type="T"></param>
  // </params>
  // <description>
  // sets the old value.
  // </description>
  // </method>
  void setOldValue(T oldValue);

  // <method name="getOldValue" return="T">
  // <description>
  // returns the old value, which is to restore the pin setting value before applying.
  // </description>
  // </method>
  T getOldValue();
}

package com.velrator.tools.pinconfigurator;

/**
 * Represents a class which has to be disposed in order to release any resources when it is not required anymore.
 */
public interface IDisposable {
  /**
   * Releases whatever resources the implementation holds; call it once the object is no longer
   * needed.
   */
  void dispose();

  /**
   * Whether dispose has already released the resources; implementations that can tell override it.
   */
  default boolean isDisposed() {
    return false;
  }
}

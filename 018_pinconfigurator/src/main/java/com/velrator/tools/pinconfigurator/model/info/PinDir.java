/*
 * Direction of a pin signal, with integer codes none 0, input 1, output 2, both 3.
 */
package com.velrator.tools.pinconfigurator.model.info;

public enum PinDir {
  NONE(0),
  I(1),
  O(2),
  IO(3);

  private int value;
  private PinDir(int value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }
}

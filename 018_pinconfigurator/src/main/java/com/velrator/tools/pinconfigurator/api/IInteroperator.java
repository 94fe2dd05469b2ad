package com.velrator.tools.pinconfigurator.api;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Methods could be used to communicate with other elements, e.g, driver, perspective.
 */
public interface IInteroperator {

  /**
   * Highlights the peripherals the specified pin is assigned to.
   * 
   * @param pinNum the pin of which the peripherals should be highlighted
   */
  void navigateToFunctionalPin(String pinNum);

  /**
   * Registers the consumer which will be called when driver navigation icon clicked.
   * 
   * @param action the action to be executed
   */
  void uponDriverNavigationClicked(Consumer<String> action);

  /**
   * Notifies RA perspective about changes of pin usage/assignment. The method shall be called after new pin configuration loaded, the symbolic names of the loaded pins are unknown!
   * 
   * @param pins the set of changed peripherals in a form {@code <pin number>:<peripheral>}
   */
  void notifyPinUsageChanged(Collection<String> pins);

  /**
   * Notifies RA perspective about changes of symbolic name or user label.
   * 
   * @param pin the changed pin in a form {@code <port>:<peripheral>}
   * @param newName the new symbolic name/label
   */
  void notifyPinConfigChanged(String pin, String newName);

  /**
   * Notifies RA perspective about changes of pin assignments.
   * 
   * @param pin the changed pin in a form {@code <port>:<peripheral>:<signal>}
   * @param signals the new assigned for the pin. If all signals are unset, the pin assignment has to be stopped, the method shall return immediately.
   * @return {@code true} if the change was notified and ready to be applied in Peripherals core tool, {@code false} if it has to be reverted instead.
   */
  boolean notifyPinAssignmentChanged(String pin, List<String> signals);

}

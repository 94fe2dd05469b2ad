package com.velrator.tools.pinconfigurator.api;

/**
 * To be implemented in the builder; using for notifiying the event change outside the library instead of using editor scope because in case many tabs opening at the same time; all of tabs should be aware of the change before other tabs opened.
 */
public interface INotifier {

  /**
   * Notify when dirty state changed .
   * 
   * @param source Source of change
   */
  default void notifyDirtyChanged(Object source) {
    // default by nothing
  }

  /**
   * Notify after pin configuration changed .
   * 
   * @param source Source of change
   */
  default void notifyPinConfigurationChanged(Object source) {
    // default by nothing
  }

  /**
   * Notify when error changed .
   * 
   * @param source Source of change
   */
  default void notifyErrorChanged(Object source) {
    // default by nothing
  }

  /**
   * Notify when GoToMarker invoked .
   * 
   * @param marker Marker need to navigate to
   */
  default void notifyGoToMarkerInvoked(Object marker) {
    // default by nothing
  }

}

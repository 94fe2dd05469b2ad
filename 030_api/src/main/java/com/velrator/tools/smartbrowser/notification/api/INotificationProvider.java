/*
 * Callback interface a notification provider implements for startup and for selected actions.
 */
package com.velrator.tools.smartbrowser.notification.api;

public interface INotificationProvider {
  /**
   * executed on startup.
   */
  void startupExecuted();
  
  void actionSelected(INotificationAction action);
  
}

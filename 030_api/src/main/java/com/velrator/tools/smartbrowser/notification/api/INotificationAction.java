/*
 * Describes an action attached to a notification: its name, id and parameters.
 */
package com.velrator.tools.smartbrowser.notification.api;

public interface INotificationAction {
  String getActionName();
  String getActionId();
  String getActionParams();
}

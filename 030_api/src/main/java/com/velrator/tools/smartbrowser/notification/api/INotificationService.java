/*
 * Entry point for sending notification messages, registering RSS sites per category and posting
 * context help.
 */
package com.velrator.tools.smartbrowser.notification.api;

import java.util.List;

public interface INotificationService {
  void sendMessages(List<INotificationMessage> message);

  void addRssSite(String url, String catId);
  
  /**
   * sites are removed by category id, not by url.
   */
  void removeRssSite(String catId);
  
  /**
   * the overloads below accept optional project, file path or action details alongside the
   * message.
   */
  void notifyContextHelp(String message);
  void notifyContextHelp(String message, String projectName, String elfPath, String hexPath);
  void notifyContextHelp(String message, String actionId);
  void notifyContextHelp(String message, String actionName, String actionId);
}

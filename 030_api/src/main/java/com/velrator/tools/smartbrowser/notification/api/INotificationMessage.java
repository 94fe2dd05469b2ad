/*
 * Describes one notification message with its provider and category ids, date, text and actions.
 */
package com.velrator.tools.smartbrowser.notification.api;

import java.util.Date;
import java.util.List;

public interface INotificationMessage {

  String getProviderId();

  String getCategoryId();

  Date getNotifiedDate();

  String getMessageId();

  String getMessage();

  List<INotificationAction> getActions();
  
  /**
   * implementations without an issued date can rely on this null default.
   */
  default public Date getIssuedDate() {
    return null;
  }
}

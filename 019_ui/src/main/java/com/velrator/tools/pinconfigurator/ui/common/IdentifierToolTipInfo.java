/*
 * Holds a tooltip's title and message, both fixed in the constructor and only read afterwards;
 * either may be null as passed.
 */
package com.velrator.tools.pinconfigurator.ui.common;

/**
 * Title and message that an {@link IdentifierToolTip} shows.
 */
public class IdentifierToolTipInfo {

  private final String title;

  private final String message;

  public IdentifierToolTipInfo(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }
}

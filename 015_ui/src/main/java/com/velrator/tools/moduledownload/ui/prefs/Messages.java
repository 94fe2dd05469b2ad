/*
 * Holds localized strings for the download-location preference page; the static block fills each
 * public static field from the messages bundle when the class is loaded.
 */
package com.velrator.tools.moduledownload.ui.prefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.velrator.tools.moduledownload.ui.prefs.messages"; //$NON-NLS-1$
  public static String ComponentPreferencePage_LocationSetting;
  public static String ComponentPreferencePage_OpenDirectory;
  public static String ComponentPreferencePage_OpenDirectoryNotFound;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}

package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.integration.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes default preference values for this bundle's preferences.
 */
public class SmartManualHoverPreferenceInitializer extends AbstractPreferenceInitializer {

  /**
   * This only sets the default; a value the user has stored for "enable_hover" takes precedence.
   */
  public void initializeDefaultPreferences() {
    IPreferenceStore prefsStore = Activator.getDefault().getPreferenceStore();
    // Default setting for our hover
    prefsStore.setDefault("enable_hover", true);
  }
}

/*
 * Reads every location contribution from the extension registry once, when the singleton is first
 * requested, and keeps the results sorted by priority and then name. The preference initializer
 * and the preference page both walk this shared list through getLocations, which hands out a
 * read-only view, so neither can change it.
 */
package com.velrator.tools.moduledownload.ui.prefs;

import com.velrator.tools.moduledownload.ui.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ModuleDownloadLocationManager {
  private static final String EXTENSION_POINT_ID = "com.velrator.tools.moduledownload.core.location";

  private static final String LOCATION_ATTR_NAME = "name";

  private static final String LOCATION_ATTR_ID = "id";

  private static final String LOCATION_ATTR_READONLY = "readOnly";

  private static final String LOCATION_ATTR_DEFAULTPATH = "defaultPath";

  private static final String LOCATION_ATTR_PRIORITY = "priority";

  /**
   * Used when an element has no priority attribute or has one that is not an integer.
   */
  private static final int PRIORITY_DEFAULT = 100;

  private static ModuleDownloadLocationManager fInstance;

  private final List<ModuleDownloadLocation> fLocations = new ArrayList<>();

  /**
   * Builds the single instance lazily; synchronized so that two concurrent first callers do not
   * each scan the registry.
   */
  public static synchronized ModuleDownloadLocationManager getInstance() {
    if (fInstance == null) {
      fInstance = new ModuleDownloadLocationManager();
    }
    return fInstance;
  }

  public List<ModuleDownloadLocation> getLocations() {
    return Collections.unmodifiableList(fLocations);
  }

  private ModuleDownloadLocationManager() {
    initLocations();
  }

  private void initLocations() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT_ID);

    // Each configuration element under each extension becomes one location, and elements are kept
    // even when they share a name.
    for (IExtension extension : point.getExtensions()) {
      for (IConfigurationElement element : extension.getConfigurationElements()) {
        String id = element.getAttribute(LOCATION_ATTR_ID);
        String name = element.getAttribute(LOCATION_ATTR_NAME);
        String defaultPath = element.getAttribute(LOCATION_ATTR_DEFAULTPATH);
        // parseBoolean yields false for a missing attribute or any value other than "true", so a
        // location is editable unless it is marked otherwise.
        boolean readOnly = Boolean.parseBoolean(element.getAttribute(LOCATION_ATTR_READONLY));
        int priority = PRIORITY_DEFAULT;
        Optional<String> priorityString = Optional.ofNullable(element.getAttribute(LOCATION_ATTR_PRIORITY));

        if (priorityString.isPresent()) {
          try {
            // A value such as "abc" is logged and the location keeps priority 100, so one bad
            // entry does not stop the scan.
            priority = Integer.parseInt(priorityString.get());
          } catch (NumberFormatException e) {
            BundleUtils.logException(e);
          }
        }
        ModuleDownloadLocation location = new ModuleDownloadLocation(id, name, defaultPath, readOnly, priority);
        fLocations.add(location);
      }
    }
    // Sorting runs once here, so getLocations always returns locations in priority-then-name
    // order.
    Collections.sort(fLocations);
  }
}

/*
 * Immutable description of one contributed download location: the preference key id, display name,
 * a default path that the initializer appends to the download area, a read-only flag and a sort
 * priority.
 */
package com.velrator.tools.moduledownload.ui.prefs;

public class ModuleDownloadLocation implements Comparable<ModuleDownloadLocation> {
  private final String fId;

  private final String fName;

  private final String fDefaultPath;

  private final boolean fReadOnly;

  private final int fPriority;

  public ModuleDownloadLocation(String id, String name, String defaultPath, boolean readOnly, int priority) {
    super();
    fId = id;
    fName = name;
    fDefaultPath = defaultPath;
    fReadOnly = readOnly;
    fPriority = priority;
  }

  public String getId() {
    return fId;
  }

  public String getName() {
    return fName;
  }

  public String getDefaultPath() {
    return fDefaultPath;
  }

  public boolean isReadOnly() {
    return fReadOnly;
  }

  private int getPriority() {
    return fPriority;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hashCode go by name alone, so two locations with the same name but different
    // ids count as equal, while compareTo also weighs priority.
    return this == obj || obj instanceof ModuleDownloadLocation && fName.equals(((ModuleDownloadLocation) obj).getName());
  }

  @Override
  public int hashCode() {
    return fName.hashCode();
  }

  @Override
  public int compareTo(ModuleDownloadLocation o) {
    // Sorts by ascending priority and then by name, so priority 10 comes before 100, and two
    // locations at 100 fall back to alphabetical name order.
    int ret = Integer.valueOf(fPriority).compareTo(o.getPriority());
    if (ret == 0) {
        ret = fName.compareTo(o.getName());
    }
    return ret;
  }
}

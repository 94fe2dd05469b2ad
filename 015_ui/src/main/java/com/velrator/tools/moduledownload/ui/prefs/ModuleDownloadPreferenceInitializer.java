/*
 * Fills in the download preferences when default values are requested. It first copies paths from
 * the older preference node into the current store, then registers each location's default path
 * and creates its folder. Migration must come first: until setDefault runs, an unset key reads as
 * empty, which is how migration tells that no current value exists.
 */
package com.velrator.tools.moduledownload.ui.prefs;

import com.velrator.tools.moduledownload.core.utils.ModuleDownloadPathUtility;
import com.velrator.tools.moduledownload.ui.BundleUtils;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ModuleDownloadPreferenceInitializer extends AbstractPreferenceInitializer {
  /**
   * Qualifier of the older preference node that values are migrated from.
   */
  private static final String LEGACY_QUALIFIER = "com.velrator.smc.tools.swcomponent.prefs";

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore store = BundleUtils.getPreferenceStore();
    migrateLegacyPreferences(store);
    initializeDownloadLocations(store);
  }

  private void initializeDownloadLocations(IPreferenceStore store) {
    IPath downloadAreaPath = ModuleDownloadPathUtility.getDownloadAreaPath();
    for (ModuleDownloadLocation location : ModuleDownloadLocationManager.getInstance().getLocations()) {
      // The default is the download area with the location's defaultPath appended, so a
      // defaultPath of "lib" gives the download area followed by "lib", in OS form.
      IPath defaultPath = downloadAreaPath.append(location.getDefaultPath());
      store.setDefault(location.getId(), defaultPath.toOSString());
      // Reads the effective value, user-set or default, so the folder that gets created is the one
      // actually in use; mkdirs also creates missing parents, and its result is not checked.
      String path = store.getString(location.getId());
      File folder = new File(path);
      if (!folder.exists()) {
        folder.mkdirs();
      }
    }
  }

  private void migrateLegacyPreferences(IPreferenceStore store) {
    ScopedPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, LEGACY_QUALIFIER);

    checkTrashControlBackward(pref);

    for (ModuleDownloadLocation location : ModuleDownloadLocationManager.getInstance().getLocations()) {
      // Only keys with no current value take the legacy value, so an existing setting is never
      // overwritten, and empty legacy values are skipped.
      String path = store.getString(location.getId());
      if (path.isEmpty()) {
        String legacyPath = pref.getString(location.getId());
        if (!legacyPath.isEmpty()) {
          store.setValue(location.getId(), legacyPath);
        }
      }
    }
  }

  /**
   * 旧設定のtrashControlが0の場合、trashControlを既定値に戻し、trashSupportをfalseにする。
   * @param pref swcomponent.srcの設定ファイルが読み込まれたManager
   */
  private void checkTrashControlBackward(ScopedPreferenceStore pref) {
    // getInt also returns 0 when the key is absent and has no default, so an unset trashControl
    // takes this branch too.
    if (pref.getInt("trashControl") == 0) {
      pref.setToDefault("trashControl");
      pref.setValue("trashSupport", false);
    }
  }
}

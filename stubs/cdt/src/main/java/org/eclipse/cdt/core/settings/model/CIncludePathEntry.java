// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.CIncludePathEntry.
package org.eclipse.cdt.core.settings.model;

public final class CIncludePathEntry extends ACSettingEntry implements ICLanguageSettingEntry {
	public CIncludePathEntry(String value, int flags) {
		super(INCLUDE_PATH, value, flags);
	}
}

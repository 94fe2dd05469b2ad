// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICLanguageSetting: the settings
// (include paths, ...) for the source files of one language.
package org.eclipse.cdt.core.settings.model;

import java.util.List;

public interface ICLanguageSetting {
	String getName();

	String[] getSourceExtensions();

	List<ICLanguageSettingEntry> getSettingEntriesList(int kind);

	void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries);
}

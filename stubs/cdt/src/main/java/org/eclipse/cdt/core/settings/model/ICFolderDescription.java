// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICFolderDescription.
package org.eclipse.cdt.core.settings.model;

public interface ICFolderDescription {
	ICLanguageSetting[] getLanguageSettings();
}

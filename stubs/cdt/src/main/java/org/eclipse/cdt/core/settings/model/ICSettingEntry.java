// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICSettingEntry: a setting entry
// (include path, source path, output path, ...) with its kind and flags.
package org.eclipse.cdt.core.settings.model;

public interface ICSettingEntry {
	int VALUE_WORKSPACE_PATH = 1 << 3;
	int RESOLVED = 1 << 4;

	int INCLUDE_PATH = 1;
	int OUTPUT_PATH = 1 << 6;
	int SOURCE_PATH = 1 << 7;

	int getKind();

	String getName();

	String getValue();

	int getFlags();
}

// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICOutputEntry: an output folder of a
// build configuration (a path relative to the project).
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICOutputEntry extends ICSettingEntry {
	IPath getFullPath();
}

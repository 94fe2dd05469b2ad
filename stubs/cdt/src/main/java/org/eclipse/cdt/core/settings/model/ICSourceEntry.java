// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICSourceEntry: a source folder with
// its exclusion patterns (paths relative to the folder).
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICSourceEntry extends ICSettingEntry {
	IPath getFullPath();

	IPath[] getExclusionPatterns();
}

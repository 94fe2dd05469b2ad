// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.COutputEntry.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public final class COutputEntry extends ACSettingEntry implements ICOutputEntry {
	public COutputEntry(IPath fullPath, int flags) {
		super(OUTPUT_PATH, fullPath.toString(), flags);
	}

	@Override
	public IPath getFullPath() {
		return IPath.fromPortableString(getName());
	}
}

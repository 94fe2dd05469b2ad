// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.CSourceEntry.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public final class CSourceEntry extends ACSettingEntry implements ICSourceEntry {
	private final IPath[] exclusions;

	public CSourceEntry(IPath fullPath, IPath[] exclusionPatterns, int flags) {
		super(SOURCE_PATH, fullPath.toString(), flags);
		exclusions = exclusionPatterns == null ? new IPath[0] : exclusionPatterns.clone();
	}

	@Override
	public IPath getFullPath() {
		return IPath.fromPortableString(getName());
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return exclusions.clone();
	}
}

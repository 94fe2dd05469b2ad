// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.util.CDataUtil: ids and the
// exclusion of resources from the source entries.
package org.eclipse.cdt.core.settings.model.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;

public class CDataUtil {
	private static final Random RANDOM = new Random();

	/** baseId followed by a dot and a random number. */
	public static String genId(String baseId) {
		String suffix = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE));
		return baseId != null ? baseId + "." + suffix : suffix;
	}

	/** A path is excluded when no source entry holds it or its entry's exclusion patterns cover it. */
	public static boolean isExcluded(IPath path, ICSourceEntry[] entries) {
		ICSourceEntry owner = owner(path, entries);
		return owner == null || pattern(owner, path) != null;
	}

	public static boolean canExclude(IPath path, boolean isFolder, boolean excluded, ICSourceEntry[] entries) {
		if (excluded == isExcluded(path, entries)) {
			return true;
		}
		ICSourceEntry owner = owner(path, entries);
		if (excluded) {
			return owner != null;
		}
		return owner == null ? isFolder : path.makeRelativeTo(owner.getFullPath()).equals(pattern(owner, path));
	}

	public static ICSourceEntry[] setExcluded(IPath path, boolean isFolder, boolean excluded, ICSourceEntry[] entries)
			throws CoreException {
		if (excluded == isExcluded(path, entries)) {
			return entries;
		}
		if (!canExclude(path, isFolder, excluded, entries)) {
			throw new CoreException(Status.error("Cannot change the exclusion of " + path));
		}
		List<ICSourceEntry> result = new ArrayList<>(Arrays.asList(entries));
		ICSourceEntry owner = owner(path, entries);
		if (owner == null) {
			result.add(new CSourceEntry(path, null, ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED));
		} else {
			List<IPath> patterns = new ArrayList<>(Arrays.asList(owner.getExclusionPatterns()));
			IPath rel = path.makeRelativeTo(owner.getFullPath());
			if (excluded) {
				patterns.add(rel);
			} else {
				patterns.remove(rel);
			}
			result.set(result.indexOf(owner), new CSourceEntry(owner.getFullPath(), patterns.toArray(new IPath[0]), owner.getFlags()));
		}
		return result.toArray(new ICSourceEntry[0]);
	}

	/** The entry with the longest path that holds the path. */
	private static ICSourceEntry owner(IPath path, ICSourceEntry[] entries) {
		ICSourceEntry owner = null;
		for (ICSourceEntry e : entries) {
			if (e.getFullPath().isPrefixOf(path)
					&& (owner == null || owner.getFullPath().segmentCount() < e.getFullPath().segmentCount())) {
				owner = e;
			}
		}
		return owner;
	}

	/**
	 * Exclusion patterns match here only as leading path segments, so a pattern such as "*.c"
	 * covers nothing, while CDT also matches the wildcards * ? and ** in them.
	 */
	private static IPath pattern(ICSourceEntry owner, IPath path) {
		IPath rel = path.makeRelativeTo(owner.getFullPath());
		for (IPath p : owner.getExclusionPatterns()) {
			if (p.isPrefixOf(rel)) {
				return p;
			}
		}
		return null;
	}
}

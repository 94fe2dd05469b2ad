// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ACSettingEntry: the common part of
// the setting entries.
package org.eclipse.cdt.core.settings.model;

/**
 * Equality is by identity here; CDT compares kind, name and flags.
 */
public abstract class ACSettingEntry implements ICSettingEntry {
	private final int kind;
	private final String name;
	private final int flags;

	protected ACSettingEntry(int kind, String name, int flags) {
		this.kind = kind;
		this.name = name;
		this.flags = flags;
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return name;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public String toString() {
		return name;
	}
}

// Stand-in for the IDE maker's hardware-debug API: the GDB servers by debug tool id. No debug tool (emulator) is
// installed here, so there are none.
package com.velrator.hardwaredebug.launch.device;

import java.util.Map;

public class GDBServerContributionFactory {

	private static final GDBServerContributionFactory INSTANCE = new GDBServerContributionFactory();

	private final Map<String, GDBServerContribution> contributions = Map.of();

	public static GDBServerContributionFactory getInstance() {
		return INSTANCE;
	}

	/** @return the GDB server of the debug tool, or null */
	public GDBServerContribution getGDBServerContribution(String debugToolId) {
		return debugToolId == null ? null : contributions.get(debugToolId);
	}
}

// Stand-in for the IDE maker's hardware-debug API: the GDB servers by debug tool id. The debug tools are those the
// hardware debugger stand-in (stubs/debugger) offers: a simulator and an emulator of each series; a simulator's id
// holds "simulator".
package com.velrator.hardwaredebug.launch.device;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GDBServerContributionFactory {

	private static final GDBServerContributionFactory INSTANCE = new GDBServerContributionFactory();

	private final Map<String, GDBServerContribution> contributions = new LinkedHashMap<>();

	private GDBServerContributionFactory() {
		contributions.put("com.velrator.hardwaredebug.rx.simulator", new GDBServerContribution("RX Simulator")); //$NON-NLS-1$ //$NON-NLS-2$
		contributions.put("com.velrator.hardwaredebug.rx.e2lite", new GDBServerContribution("E2 Lite (RX)")); //$NON-NLS-1$ //$NON-NLS-2$
		contributions.put("com.velrator.hardwaredebug.rx.e1", new GDBServerContribution("E1 (RX)")); //$NON-NLS-1$ //$NON-NLS-2$
		contributions.put("com.velrator.hardwaredebug.rl78.simulator", new GDBServerContribution("RL78 Simulator")); //$NON-NLS-1$ //$NON-NLS-2$
		contributions.put("com.velrator.hardwaredebug.rl78.e2lite", new GDBServerContribution("E2 Lite (RL78)")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static GDBServerContributionFactory getInstance() {
		return INSTANCE;
	}

	/** @return the GDB server of the debug tool, or null */
	public GDBServerContribution getGDBServerContribution(String debugToolId) {
		return debugToolId == null ? null : contributions.get(debugToolId);
	}

	/** @return the GDB servers by debug tool id, in the order the debugger offers them */
	public Map<String, GDBServerContribution> getGDBServerContributions() {
		return Collections.unmodifiableMap(contributions);
	}
}

// Stand-in for the IDE maker's hardware-debug API: a GDB server that serves a debug tool.
package com.velrator.hardwaredebug.launch.device;

public class GDBServerContribution {

	private final String serverName;

	public GDBServerContribution(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}
}

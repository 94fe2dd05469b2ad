/*
 * Gets the shared SmartStatusManager at workbench early startup, which registers its workspace and
 * debug-session listeners.
 */
package com.velrator.tools.smartstatusmanager;

import org.eclipse.ui.IStartup;

public class StartupSmartStatusManager implements IStartup {
	
	private SmartStatusManager smartStatusManager = null;

	@Override
	public void earlyStartup() {
		if(smartStatusManager == null) {
			smartStatusManager = SmartStatusManager.getInstance();
		}
	}

}

// Stand-in for the IDE maker's toolchain store: the toolchain each build configuration uses. A configuration without
// one of its own uses the installed toolchain named by the system properties velrator.toolchain.path (install folder)
// and velrator.toolchain.type (e.g. Velrator_RXC); with no path set there is none.
package com.velrator.cdt.managedbuild.core.toolchain;

import com.velrator.cdt.newtoolchainmanagement.IToolchainInstance;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;

public class ToolchainInfoStore {

	private static final Map<IConfiguration, IToolchainInstance> STORE = new WeakHashMap<>();

	private ToolchainInfoStore() {
	}

	/** @return the toolchain of the configuration, or null */
	public static synchronized IToolchainInstance getToolchainInfo(IConfiguration config) {
		IToolchainInstance toolchain = STORE.get(config);
		if (toolchain == null && config != null && System.getProperty("velrator.toolchain.path") != null) { //$NON-NLS-1$
			IPath path = IPath.fromOSString(System.getProperty("velrator.toolchain.path")); //$NON-NLS-1$
			toolchain = () -> path;
		}
		return toolchain;
	}

	public static synchronized void putToolchainInfo(IConfiguration config, IToolchainInstance toolchain) {
		STORE.put(config, toolchain);
	}

	/** @return the type of the configuration's toolchain, e.g. "Velrator_RXC", or null */
	public static String getToolchainType(IConfiguration config) {
		return getToolchainInfo(config) == null ? null : System.getProperty("velrator.toolchain.type"); //$NON-NLS-1$
	}
}

// Stand-in for the IDE maker's debug options: reads the Eclipse debug (tracing) options, null when none are set.
package com.velrator.cdt.core.options;

import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.osgi.framework.FrameworkUtil;

public class E2StudioDebugOptions {

	private static final E2StudioDebugOptions INSTANCE = new E2StudioDebugOptions();

	public static E2StudioDebugOptions getInstance() {
		return INSTANCE;
	}

	/** @return the value of the option, e.g. "my.plugin/some/option", or null */
	public String getOption(String option) {
		String[] value = new String[1];
		if (FrameworkUtil.getBundle(E2StudioDebugOptions.class) == null) {
			return null; // not running in OSGi
		}
		ServiceCaller.callOnce(E2StudioDebugOptions.class, DebugOptions.class, o -> value[0] = o.getOption(option));
		return value[0];
	}

	public boolean getBooleanOption(String option) {
		return Boolean.parseBoolean(getOption(option));
	}
}

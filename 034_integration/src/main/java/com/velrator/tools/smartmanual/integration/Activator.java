/*
 * OSGi activator of the integration plug-in. It stores the running instance in a static field from
 * start to stop; getDefault and logException read that field.
 */
package com.velrator.tools.smartmanual.integration;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrator.tools.smartmanual.integration"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault never hands out a plug-in that failed
		// to start.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop; from then on getDefault is null.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The log helper needs a started plug-in, because getDefault() is null otherwise.
	 */
	public static void logException(String message, Exception e) {
		// Writes an ERROR status tagged with PLUGIN_ID and the exception to the plug-in's log; it
		// accepts only Exception, not any Throwable.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}

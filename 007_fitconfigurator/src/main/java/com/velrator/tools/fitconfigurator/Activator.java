/*
 * Tracks the running plug-in instance from start to stop and turns messages and exceptions into
 * INFO and ERROR statuses for the log. Outside that window getDefault returns null and logging
 * takes the fallback path.
 */
package com.velrator.tools.fitconfigurator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Log entries go to the plug-in's log, or to
 * standard error while the bundle is not started.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrator.tools.fitconfigurator"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after the superclass has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so log calls made during shutdown go to standard error.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void log(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static void logException(Throwable e) {
		// String.valueOf turns a null exception message into the text "null" for the status.
		log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}

	private static void log(IStatus status) {
		if (plugin != null) {
			plugin.getLog().log(status);
		} else {
			System.err.println(status);
		}
	}
}

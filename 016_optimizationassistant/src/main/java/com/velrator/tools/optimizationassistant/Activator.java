/*
 * Holds the started plug-in instance and its bundle context in static fields from start to stop,
 * so that static callers can reach them. It also wraps exceptions in error statuses for the
 * plug-in log.
 */
package com.velrator.tools.optimizationassistant;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Log entries go to the plug-in's log, or to
 * standard error while the bundle is not started.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.velrator.tools.optimizationassistant"; //$NON-NLS-1$

	private static Activator plugin;

	private static BundleContext bundleContext;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		bundleContext = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The statics are cleared before super.stop, so while the bundle shuts down getDefault
		// returns null and logging falls back to standard error.
		plugin = null;
		bundleContext = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public static void logException(Throwable e) {
		// String.valueOf turns a null message into the text "null" instead of passing null on.
		logException(String.valueOf(e.getMessage()), e);
	}

	public static void logException(String message, Throwable e) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
		if (plugin != null) {
			plugin.getLog().log(status);
		} else {
			System.err.println(status);
		}
	}
}

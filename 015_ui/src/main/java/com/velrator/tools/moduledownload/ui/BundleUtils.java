/*
 * Gives lazy, cached static access to this plug-in's OSGi bundle, its Eclipse log, its
 * instance-scope preference store and the EventAdmin service. getLog and getService both start
 * from getBundle, so if the bundle cannot be resolved, logging is skipped and the service lookup
 * returns null. The three public getters are synchronized on the class, so each cached field is
 * filled by one thread at a time.
 */
package com.velrator.tools.moduledownload.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.EventAdmin;

public class BundleUtils {

	public static final String PLUGIN_ID = "com.velrator.tools.moduledownload.ui";
	private static Bundle fBundle;
	private static IPreferenceStore fPreferenceStore;
	private static EventAdmin fEventAdmin;

	private BundleUtils() {
	}

	public static synchronized Bundle getBundle() {
		if (fBundle == null) {
			// Platform.getBundle can return null, and a null is not kept, so the next call tries
			// the lookup again.
			fBundle = Platform.getBundle(PLUGIN_ID);
		}

		return fBundle;
	}
	
	private static ILog getLog() {
		Bundle bundle = getBundle();
		if (bundle != null) {
			return Platform.getLog(bundle);
		} else {
			return null;
		}
	}
	
	public static void logException(Exception e) {	
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}

	public static synchronized IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			fPreferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		}

		return fPreferenceStore;
	}

	private static <T> T getService(Class<T> serviceClass) {
		Bundle bundle = getBundle();
		BundleContext context = (bundle == null ? null : bundle.getBundleContext());
		ServiceReference<T> ref = (context == null ? null : context.getServiceReference(serviceClass));
		// Each step turns a missing bundle, context or reference into a null result instead of
		// throwing.
		return ref == null || context == null ? null : context.getService(ref);
	}

	public static synchronized EventAdmin getEventAdmin() {
		if (fEventAdmin == null) {
			// A null lookup is not cached, so later calls keep asking until the service is
			// registered.
			fEventAdmin = getService(EventAdmin.class);
		}

		return fEventAdmin;
	}
}

package com.velrator.tools.fitconfigurator.utils;

import com.velrator.common.utilities.CoreUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * 
 * This is the utils class that returns the bundle
 */
public class BundleUtils {

	/**
	 * The plugin ID of the bundle
	 */
	public static final String PLUGIN_ID = "com.velrator.tools.fitdownload";

	/**
	 * Common preference name
	 */
	public static final String PREFERENCE_ID = "com.velrator.tools.moduledownload.ui";

	/**
	 * The default path of the FITModule folder
	 */
	private static final String DEFAULT_FITMODULE_FOLDER = "FITModules";

	/**
	 * this is the key to access the smc download prefernce for FIT module repository path
	 */
	private static final String FIT_MODULE_PATH = "componentLocation";

	private static Bundle fBundle;

	private static volatile IPreferenceStore preferenceStore;

	private BundleUtils() {

	}

    /**
     * Returns the triggered bundle
     * 
     * @return the bundle
     */
	public static synchronized Bundle getBundle() {

		// The bundle is looked up once and cached. A null result is not cached, so it is looked up
		// again on the next call.
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}

		return fBundle;

	}

    /**
     * Returns the preferencestore
     * 
     * @return the preference store
     */
	public static IPreferenceStore getPreferenceStore() {

		// The store is instance-scope preferences under PREFERENCE_ID, not PLUGIN_ID, so the
		// repository path is shared with that preference node.
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, BundleUtils.PREFERENCE_ID);

		}

		return preferenceStore;
	}

    /**
     * Returns the path where the Fit module are being stored
     * 
     * @return the FIT module path
     */
	public static String getFitModulePath() {

		// An unset key reads as an empty string, so the fallback below covers both an unset and a
		// blank path.
		String fitPath = getPreferenceStore().getString(FIT_MODULE_PATH);

		if (fitPath == null || fitPath.isEmpty()) {
			String e2StudioLoc = CoreUtilities.getInstallationDirectory();
			// The folder name is appended directly to the installation directory string, with no
			// separator added.
			fitPath = e2StudioLoc + DEFAULT_FITMODULE_FOLDER;
		}

		return fitPath;

	}

}

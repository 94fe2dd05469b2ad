/*
 * Supplies the region's root URL as a URL object and the HTTP timeout preference converted to
 * milliseconds.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.region.Region;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.IPreferenceStore;

public class UtilWebInfo {
	/**
	 * Returns null when the region has no root string; a malformed one is rethrown as an
	 * INVALID_URL SBCoreException.
	 */
	public static URL getUrlMyReensasRoot(Region region) throws SBCoreException {
		URL url = null;
		try {
			String strUrl = region.getUrlMyVelratorRoot();
			if(strUrl != null) {
				url = new URL(strUrl);
			}
		} catch (MalformedURLException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e);
		}
		return url;
	}

	public static int getHttpTimeoutValue() {
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		int timeout = preferenceStore.getInt("Setting.HttpConnect.Timeout");
		// The preference holds seconds, so a stored 30 becomes 30000.
		return timeout * 1000;
	}
}

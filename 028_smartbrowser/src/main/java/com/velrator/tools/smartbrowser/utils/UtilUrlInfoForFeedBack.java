/*
 * Downloads the Url3 ini on every call to getFeedbackLink, merges every key=value line into a
 * static map and returns the entry for "FormsUrl_" plus the product version read from a user-scope
 * preference. Unlike UtilUrlInfo there is no key filter, no local cache and no User-Agent header.
 * The map is never cleared, so keys from earlier downloads remain. A failure or a missing key
 * yields an empty string, never null.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.cdt.core.preferences.VelratorUserScope;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/*
 * This class use to get FORMS Url 
 */
public class UtilUrlInfoForFeedBack {
	private static final String ONLINE_FILE = System.getProperty("com.velrator.tools.smartbrowser.url3", "https://tool-support.vendor.example/autoupdate/support/smartbrowser/en-us/ToolNews/e2s/Url3.ini"); //$NON-NLS-1$
	private static final String FORMS_URL = "FormsUrl";
	private static Map<String, String> urlInfo = new HashMap<String, String>();

	private UtilUrlInfoForFeedBack() {
		// not allow to create instance
	}
	
	public static String getFeedbackLink() {
		String info = "";
		
		try {
			/* The file Url3.ini is always loaded from the network. */
			ApiDownloadBinaryFile downloader = new ApiDownloadBinaryFile(new URL(ONLINE_FILE), null);
			Map<String, String> map = new HashMap<String, String>();
			loadInfo(downloader.downloadFileLines(map));

			//get product version
			IEclipsePreferences preferenceStore = VelratorUserScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
			final String proVersionStore = "Setting.Product.Version";
			String proVersion = preferenceStore.get(proVersionStore, "");
			
			//Link submission to FORMS URL with product version
			String urlKeyVersion = FORMS_URL.concat("_").concat(proVersion);
			info = urlInfo.get(urlKeyVersion);
						
		} catch (SBCoreException | MalformedURLException e) {
			Activator.logException(e);
		}

		return info != null ? info : "";
	}
 
	private static void loadInfo(List<String> infos) {
		for (String info : infos) {
			if (info.contains("=")) {
				// Parses as UtilUrlInfo does, splitting at the first equals sign and dropping one
				// trailing slash, but every key is kept and a repeated key overwrites the earlier
				// value.
				String[] infoParts = info.split("=", 2);
				String key = infoParts[0];
				String value = infoParts[1];
				if (value.endsWith("/")) {
					value = value.substring(0, value.length() - 1);
				}				
				urlInfo.put(key, value);
				
			}
		}
	}

	
}

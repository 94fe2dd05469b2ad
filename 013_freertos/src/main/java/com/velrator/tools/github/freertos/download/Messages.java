/*
 * Binds localized strings from the download messages bundle to the static fields through NLS at
 * class load, and offers a key lookup that logs a missing key and returns it wrapped in
 * exclamation marks.
 */
package com.velrator.tools.github.freertos.download;

import com.velrator.tools.github.freertos.BundleUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.tools.github.freertos.download.messages"; //$NON-NLS-1$

	public static String DownloadProvider_Label;
	public static String DownloadProvider_Task;
	public static String DownloadProvider_Extracting;
	public static String DownloadProvider_DownloadingList;

	public static String E2StudioInvalidCredentialInfo;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	private static final ResourceBundle RESOURCE_BUNDLE = 	ResourceBundle.getBundle(BUNDLE_NAME);
	public static String getString(String key) {
		try {
		  return RESOURCE_BUNDLE.getString(key);
		}catch(MissingResourceException e) {
			BundleUtils.logException(e);
			// A missing key such as "Foo" yields "!Foo!", so callers still get visible text
			// instead of an exception.
			return "!" + key + "!";
		}
	}

}

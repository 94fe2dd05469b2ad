/*
 * Supplies the Azure RTOS download texts. The static block fills each public String field from the
 * properties bundle by field name, and getString reads any other key straight from the same
 * bundle.
 */
package com.velrator.tools.github.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class AzureRtosMessages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.tools.github.common.AzureRtosMessages"; //$NON-NLS-1$
	public static String DownloadProvider_Label;
	public static String DownloadProvider_Task;
	public static String DownloadProvider_Extracting;
	public static String DownloadProvider_DownloadingList;
	public static String E2StudioInvalidCredentialInfo;	
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	static {
		NLS.initializeMessages(BUNDLE_NAME, AzureRtosMessages.class);
	}

	private AzureRtosMessages() {
	}	

	/**
	 * A missing key is logged and comes back wrapped in exclamation marks, so key Foo yields
	 * "!Foo!" instead of an exception.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			BundleUtils.logException(e);
			return '!' + key + '!';
		}
	}
}

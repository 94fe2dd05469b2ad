/*
 * Holds localized dialog strings. When the class loads, NLS fills each public static field from
 * the key of the same name in the messages bundle. The private constructor keeps the class from
 * being instantiated.
 */
package com.velrator.tools.fitdownload.ui.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle class.
 *
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.tools.fitdownload.ui.dialogs.messages"; //$NON-NLS-1$
	public static String FitDownloadDialog__download;
	public static String FitDownloadDialog_Filtered;
	public static String FitDownloadDialog_RX_Only;
	public static String FitDownloadDialog_RDP_Filter;
	public static String GenericDownloadDialog_download;
	public static String GenericDownloadDialog_message;
	public static String RISCVGenericDownloadDialog_download;
	public static String RISCVGenericDownloadDialog_message;
	public static String FitDownloadDialog__message;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

/*
 * Holds localized dialog strings, which NLS fills in at class load by matching keys in the
 * messages properties bundle to these static field names.
 */
package com.velrator.tools.boarddownload.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.tools.boarddownload.ui.dialogs.messages"; //$NON-NLS-1$

	public static String BoardDownloadDialog_Title;
	public static String BoardDownloadDialog_Message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}

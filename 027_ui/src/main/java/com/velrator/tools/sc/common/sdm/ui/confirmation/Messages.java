/*
 * Holds the confirmation dialog's translated texts. When the class loads, NLS fills each public
 * static String field from the key of the same name in the "messages" bundle of this package.
 */
package com.velrator.tools.sc.common.sdm.ui.confirmation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getPackageName() + ".messages"; //$NON-NLS-1$

	public static String dlgPullConfirmationTitle;
	public static String dlgPullConfirmationMessage;
	public static String dlgPullConfirmationColumnApply;
	public static String dlgPullConfirmationColumnChange;
	public static String dlgPullConfirmationColumnComponent;
	public static String dlgPullConfirmationColumnContext;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

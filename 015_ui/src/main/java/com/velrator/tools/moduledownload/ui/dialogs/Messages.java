/*
 * Holds the localized strings of the download dialogs as public static fields that NLS fills when
 * the class is first loaded. Each field is matched by name to a key in the message bundle whose
 * base name is BUNDLE_NAME. Callers read the fields directly, as ConfirmModuleDownloadDialog does
 * for its title and its Agree and Disagree labels.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name used by NLS to find locale-specific variants of the messages properties file in
	 * this package.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.moduledownload.ui.dialogs.messages"; //$NON-NLS-1$
	public static String DownloadDialog_Browse_Btn;
	public static String DownloadDialog_Cancel_Btn;
	public static String DownloadDialog_Connecting;
	public static String DownloadDialog_Deselect_All;
	public static String DownloadDialog_Doc_No;
	public static String DownloadDialog_Down_Btn;
	public static String DownloadDialog_Folder_Path;
	public static String DownloadDialog_Issue_Date;
	public static String DownloadDialog_Login_Message;
	public static String DownloadDialog_Login_Title;
	public static String DownloadDialog_Path_Name;
	public static String DownloadDialog_Refresh_List;
	public static String DownloadDialog_Reopen;
	public static String DownloadDialog_Rev;
	public static String DownloadDialog_Select_All;
	public static String DownloadDialog_Title;
	public static String DownloadDialog_Warn;
	public static String DownloadDialog_Show;
	public static String DownloadDialog_CSClose;
	public static String DownloadDialog_GETDOC;
	public static String DownloadDialog_Argee;
	public static String DownloadDialog_Disagree;
	public static String DownloadDialog_ConfirmTitle;
	public static String DownloadDialog_MyVelratorAuthenticationError;
	public static String DownloadDialog_GitHubReleaseInformation;
	public static String DownloadDialog_RetrieveDataFromVelratorServerError;
	public static String DownloadDialog_Not_Writable;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is only used through its static fields.
	 */
	private Messages() {
	}
}

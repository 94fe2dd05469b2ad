/*
 * Holds localized message strings for the discovery internals, loaded through the Eclipse NLS
 * mechanism. The static initializer binds each public static String field to the key of the same
 * name in the properties bundle named by BUNDLE_NAME, so the fields are filled once, when the
 * class is first used.
 */
package com.velrator.tools.smartmanual.discovery.internal;

import org.eclipse.osgi.util.NLS;

public class SMDInternalMessages extends NLS {

	/**
	 * Names the properties bundle that holds the keys below; NLS looks up each field name below as
	 * a key in it.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.smartmanual.discovery.internal.SMDInternalMessages"; //$NON-NLS-1$

	static {
		// initialise resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SMDInternalMessages.class);
	}
	/**
	 * Private so the class is used only through its static fields.
	 */
	private SMDInternalMessages() {
	}

	/**
	 * Field names are the message keys, so renaming a field without renaming its key in the bundle
	 * leaves it without its translated text.
	 */
	public static String SmartManualExtentionData_Errors_LoadError_LogMessage;
	public static String SmartManualExtentionData_Errors_SaveError_LogMessage;
	
	public static String StartupJob_TaskName;
	public static String StartupJob_JobName;
	
	public static String SmartManualInstallJob_JobName;
	public static String SmartManualInstallJob_Tasks_CalculatingInstalledTaskName;
	public static String SmartManualInstallJob_Tasks_ComputingUnitsTaskName;
	public static String SmartManualInstallJob_Tasks_AddingReposTaskName;
	public static String SmartManualInstallJob_Errors_ProfileChangeError;
	public static String SmartManualInstallJob_Errors_URLSyntax;
	public static String SmartManualInstallJob_Errors_MalformedURL;
	public static String SmartManualInstallJob_Errors_ExceptionLogMessage;

	public static String StartupJob_UnableToDownload_Title;
	public static String StartupJob_UnableToDownload_ErrorMessage;
	/**
	 * Formatted with MessageFormat: InstallCompleted takes the concatenated per-database lines as
	 * argument 0, and InstallCompleted_Database takes display name and version.
	 */
	public static String SmartManualInstallJob_InstallCompleted;
	public static String SmartManualWorkspaceMonitor_JobName;
	public static String SmartManualInstallJob_InstallCompleted_Database;

	public static String SmartManualInstallJob_InstallCompleted_Title;
	public static String DatabasesAvailableNotificationPopup_Title;
	public static String DatabasesAvailableNotificationPopup_Message;
	public static String DatabasesAvailableNotificationPopup_Install;
	public static String AutoInstallNotificationPopup_Message;
}

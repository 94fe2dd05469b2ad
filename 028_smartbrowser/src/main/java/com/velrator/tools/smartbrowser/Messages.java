/*
 * Loads the plug-in's user-visible text from a properties resource bundle into public static
 * String fields, using the Eclipse NLS mechanism. The static initializer passes the bundle base
 * name and this class to NLS.initializeMessages. That call reads the properties file, plus any
 * locale-specific variant, and assigns each value to the field whose name equals its key. The
 * initializer runs when the class is first touched, so every read of a field sees the loaded
 * value, and other code simply references the fields directly.
 */
package com.velrator.tools.smartbrowser;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to reach its static initializeMessages helper. The private constructor below
 * keeps the class from being instantiated, so it serves purely as a holder of static fields.
 */
public class Messages extends NLS {
    /**
     * Base name of the resource bundle in dotted form. NLS turns it into the path
     * com/velrator/tools/smartbrowser/messages.properties and tries locale-suffixed variants such
     * as messages_ja.properties before falling back to the base file. Being private and final, it
     * is skipped when NLS fills fields, so a properties key of the same name can never overwrite
     * it.
     */
    private static final String BUNDLE_NAME = "com.velrator.tools.smartbrowser.messages"; //$NON-NLS-1$
    /**
     * Declared final, so NLS leaves it alone and its value comes from this declaration rather than
     * the properties file. Changing it needs a code edit, not a translation edit. Text meant to be
     * localized must instead be a public static non-final field like those below.
     */
    public static final String UI_VIEW_FIELD_STRING_TBLHEADER_ICON = ""; //$NON-NLS-1$

    /**
     * Each public static non-final String field is filled by reflection with the value of the
     * properties key spelled exactly like the field name, case included. A field with no matching
     * key gets a placeholder message naming the missing key instead of staying null. A key with no
     * matching field is ignored, so renaming either side without the other silently changes the
     * text shown.
     */
    public static String contexthelp_MSG_GENRE_SEARCHING_JOB_NAME;
    public static String contexthelp_MSG_POLLING_CONTEXT_HELPS_JOB_NAME;
    public static String contexthelp_E2STUDIO_TOPIC_TITLE;
    public static String contexthelp_MSG_PROGRESS_COLLECT_CONTEXT_HELP_SITE;
    public static String contexthelp_PROBLEM_RESOLUTION_NAME;
    /**
     * Declaration order and the grouping by name prefix do not affect loading, since NLS matches
     * each key to a field by name alone. The blank-line groups in this class exist only to help
     * reading.
     */
    public static String download_MSG_PROGRESS_CONSTRUCT_JSON_OBJECT;
    public static String download_MSG_PROGRESS_PARSE_DOCUMENT_DATA;
    public static String download_MSG_PROGRESS_PARSE_JSON_DATA;
    public static String download_MSG_PROGRESS_READ_DATA;
    public static String download_MSG_PROGRESS_SEND_API_REQUEST;
    public static String download_MSG_PROGRESS_VALIDATE_INPUT;
    /**
     * Renaming one of these fields means renaming the matching key in every locale variant of the
     * properties file. Any locale left untouched shows the missing-message placeholder for that
     * field while the others still work, so the break may only appear in some languages.
     */
    public static String preferences_SBPreferencePage_STRING_CBUTTON_NEWS_POLLING;
    public static String preferences_SBPreferencePage_STRING_GROUP_AUTOREFRESH;
    public static String preferences_SBPreferencePage_STRING_GROUP_HTTPCONNECTION;
    public static String preferences_SBPreferencePage_STRING_GROUP_MYRENESAS;
    public static String preferences_SBPreferencePage_STRING_GROUP_REGION;
    public static String preferences_SBPreferencePage_STRING_GROUP_NEWS_POLLING;
    public static String preferences_SBPreferencePage_STRING_GROUP_NOTIFICATIONSSETTING;
    public static String preferences_SBPreferencePage_STRING_LABEL_AVAILABLECATEGORIES;
    public static String preferences_SBPreferencePage_STRING_LABEL_SAVINGPERIOD;
    public static String preferences_SBPreferencePage_STRING_LABEL_TIMEOUT;
    public static String preferences_SBPreferencePage_STRING_LINK_MYRENESAS;
    public static String preferences_SBPreferencePage_STRING_MESSAGE_PREFERENCE;
    public static String preferences_SBPreferencePage_STRING_RBUTTON_AWEEK;
    public static String preferences_SBPreferencePage_STRING_RBUTTON_EVERYDAY;
    public static String preferences_SBPreferencePage_STRING_RBUTTON_NONE;
    public static String preferences_SBPreferencePage_STRING_TITLE_PREFERENCE;
    /**
     * The twelve region_ fields all follow the same Region..._STRING_REGIONNAME pattern. A new
     * field added to this group is only useful once a key with the identical name exists in the
     * properties files.
     */
    public static String region_RegionAm_STRING_REGIONNAME;
    public static String region_RegionBr_STRING_REGIONNAME;
    public static String region_RegionCn_STRING_REGIONNAME;
    public static String region_RegionEu_STRING_REGIONNAME;
    public static String region_RegionGl_STRING_REGIONNAME;
    public static String region_RegionHk_STRING_REGIONNAME;
    public static String region_RegionId_STRING_REGIONNAME;
    public static String region_RegionJp_STRING_REGIONNAME;
    public static String region_RegionKr_STRING_REGIONNAME;
    public static String region_RegionRu_STRING_REGIONNAME;
    public static String region_RegionSg_STRING_REGIONNAME;
    public static String region_RegionTw_STRING_REGIONNAME;
    /**
     * These keys begin with an uppercase prefix, unlike most other groups. Matching is
     * case-sensitive, so the properties keys must keep exactly this capitalization or the fields
     * receive the placeholder text.
     */
    public static String SBCoreException_MSG_CANCELED;
    public static String SBCoreException_MSG_CANT_CONNECT_HTTP;
    public static String SBCoreException_MSG_CANT_COPY_FILE;
    public static String SBCoreException_MSG_CANT_CREATE_HMAC;
    public static String SBCoreException_MSG_CANT_DISPLAY_URL;
    public static String SBCoreException_MSG_CANT_DOWNLOAD_FILE;
    public static String SBCoreException_MSG_CANT_GET_CREDENTIAL_INFO;
    public static String SBCoreException_MSG_CANT_GET_ERROR_CAUSE;
    public static String SBCoreException_MSG_CANT_GET_INFO;
    public static String SBCoreException_MSG_CANT_GET_TARGET_MCU;
    public static String SBCoreException_MSG_CANT_HASH_PASSWORD;
    public static String SBCoreException_MSG_CANT_IMPORT_PROJECT;
    public static String SBCoreException_MSG_CANT_LOAD_INFO;
    public static String SBCoreException_MSG_CANT_READ_DATA;
    public static String SBCoreException_MSG_CANT_REMOVE_INFO;
    public static String SBCoreException_MSG_CANT_SAVE_INFO;
    public static String SBCoreException_MSG_CANT_SEARCH_PROJECT;
    public static String SBCoreException_MSG_DATE_COMPLETE_ERR;
    public static String SBCoreException_MSG_HTTP_STATUS_ERR;
    public static String SBCoreException_MSG_INVALID_ARGUMENT;
    public static String SBCoreException_MSG_INVALID_MYRENESAS_ACCOUNT;
    public static String SBCoreException_MSG_INVALID_PATH;
    public static String SBCoreException_MSG_INVALID_URL;
    public static String SBCoreException_MSG_INVALID_CREDENTIAL_INFO;
    public static String SBCoreException_MSG_INVALID_OLD_INTERNAL_DIRECTORY;
    public static String SBCoreException_MSG_NO_PROJECT_IN_ZIPFILE;
    public static String SBCoreException_MSG_PDFAPP_NOT_EXIST;
    public static String SBCoreException_MSG_PROJECT_ALREADY_EXIST_IN_WORKSPACE;
    public static String SBCoreException_MSG_REGION_NONE;
    public static String SBCoreException_MSG_TARGET_MCU_NONE;
    public static String SBCoreException_MSG_UNKNOWN_MYRENESAS_ACCOUNT;
    public static String SBCoreException_MSG_INVALID_LICENSE_URL;

    /**
     * Pairs such as _ACTION and _ACTIONTIP, or _ACTION_NAME and _ACTION_TOOLTIP_MESSAGE, are
     * separate keys even though they share a base name. Each needs its own entry in the properties
     * file, and a missing tooltip key does not fall back to the name key.
     */
    public static String ui_actions_ActionCOpenDoc_STRING_ACTION;
    public static String ui_actions_ActionCProperty_STRING_ACTION;
    public static String ui_actions_ActionCSampleCode_STRING_ACTION;
    public static String ui_actions_ActionCSampleCodeImport_STRING_ACTION;
    public static String ui_actions_ActionVCopyInternalFolder_STRING_ACTION;
    public static String ui_actions_ActionVFilter_STRING_ACTION;
    public static String ui_actions_ActionVFilter_STRING_ACTIONTIP;
    public static String ui_actions_ActionVSelectDevice_ACTION_NAME;
    public static String ui_actions_ActionVSelectDevice_ACTION_TOOLTIP_MESSAGE;
    public static String ui_actions_ActionVMarkAllMessagesAsRead_ACTION_NAME;
    public static String ui_actions_ActionVMarkAllMessagesAsRead_ACTION_TOOLTIP_MESSAGE;
    public static String ui_actions_ActionVReapplyFilter_ACTION_NAME;
    public static String ui_actions_ActionVReapplyFilter_ACTION_TOOLTIP_MESSAGE;
    public static String ui_actions_ActionVRefresh_STRING_ACTION;
    public static String ui_actions_ActionVRefresh_STRING_ACTIONTIP;
    public static String ui_actions_ActionVDoNotShowAgain_STRING_ACTION_NAME;
    public static String ui_actions_ActionVRemoveAll_ACTION_NAME;
    public static String ui_actions_ActionVRemoveAll_ACTION_TOOLTIP_MESSAGE;
    public static String ui_actions_ActionVRemoveAllRead_ACTION_NAME;
    public static String ui_actions_ActionVRemoveAllRead_ACTION_TOOLTIP_MESSAGE;
    public static String ui_actions_ActionVSetting_STRING_ACTION;
    public static String ui_actions_ActionVToolNews_STRING_ACTION;
    public static String ui_actions_ActionVToolNews_STRING_ACTIONTIP;

    public static String ui_dialogs_ANInfoFilterComposite_STRING_BUTTON_DESELECTALL;
    public static String ui_dialogs_ANInfoFilterComposite_STRING_BUTTON_SELECTALL;
    public static String ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_ANAPPLICATION;
    public static String ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_ANFUNCTION;
    public static String ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_SAMPLECODE;
    public static String ui_dialogs_ANInfoFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_DeviceSelectionDialog_JOB_NAME;
    public static String ui_dialogs_DeviceSelectionDialog_STRING_COLUMN_DEVICE;
    public static String ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_ERROR;
    public static String ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_LOADING;
    public static String ui_dialogs_DeviceSelectionDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_DocAttentionDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_DocumentNoFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_DocumentNoFilterComposite_STRING_LABEL_STARTWITH;
    public static String ui_dialogs_FilterDialogs_STRING_BUTTON_DESELECTALL;
    /**
     * Fields with FORMAT in the name hold the raw value from the properties file. NLS does not
     * substitute arguments while loading, so any {0}-style placeholder stays literal until a
     * caller formats it, for example with NLS.bind.
     */
    public static String ui_dialogs_FilterDialogs_STRING_FORMAT_CBUTTON_ISFILTER;
    public static String ui_dialogs_FilterDialogs_STRING_TABNAME_DETAIL;
    public static String ui_dialogs_FilterDialogs_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_GeneralFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_ImportPackageSelectionDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_ImportPackageSelectionDialog_STRING_LABEL_IMPORT_PACKAGE;
    public static String ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_EARLIER;
    public static String ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_EQUALS;
    public static String ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_LATER;
    public static String ui_dialogs_IssueDateFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_KeywordFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_KeywordFilterComposite_STRING_LABEL_KEYWORD;
    public static String ui_dialogs_MyVelratorDialog_STRING_BUTTON_MYRENESAS;
    /**
     * The _line1 and _line2 suffixes are lowercase, unlike most keys in this class. The properties
     * file must use that exact case, or these fields get the missing-message placeholder.
     */
    public static String ui_dialogs_MyVelratorDialog_STRING_LABEL_ABOUTMYRENESAS_line1;
    public static String ui_dialogs_MyVelratorDialog_STRING_LABEL_ABOUTMYRENESAS_line2;
    public static String ui_dialogs_MyVelratorDialog_STRING_LABEL_EMAILADDRESS;
    public static String ui_dialogs_MyVelratorDialog_STRING_LABEL_PASSWORD;
    public static String ui_dialogs_MyVelratorDialog_STRING_MSGAREA_MESSAGE_line1;
    public static String ui_dialogs_MyVelratorDialog_STRING_MSGAREA_MESSAGE_line2;
    public static String ui_dialogs_MyVelratorDialog_STRING_MSGAREA_TITLE;
    public static String ui_dialogs_MyVelratorDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_ProductFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_PropertyDialog_STRING_LABEL_APPLICATION;
    public static String ui_dialogs_PropertyDialog_STRING_LABEL_FUNCTION;
    public static String ui_dialogs_PropertyDialog_STRING_LABEL_PRODUCT;
    public static String ui_dialogs_PropertyDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_SelectRegionDialog_STRING_LABEL_REGION;
    public static String ui_dialogs_SelectRegionDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_SubCategoryFilterComposite_STRING_GROUP_NAME;
    public static String ui_dialogs_TreeFilterComposite_STRING_BUTTON_DESELECTALL;
    public static String ui_dialogs_TreeFilterComposite_STRING_BUTTON_SELECTALL;
    public static String ui_dialogs_ZipDisclaimerDialog_STRING_BUTTON_ACCEPT;
    public static String ui_dialogs_ZipDisclaimerDialog_STRING_BUTTON_NOT_ACCEPT;
    public static String ui_dialogs_ZipDisclaimerDialog_STRING_TITLEBAR_DIALOG;

    /**
     * Static fields are assigned once, during class initialization. Editing a properties file
     * while the plug-in runs has no effect on these values until the class is loaded again.
     */
    public static String ui_ShowMessage_STRING_MSG_E_BROWSER_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_DOC_OPEN_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_INTERNAL_DIR_COPY_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_MYRENESAS_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_REFRESH_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_RESUME_LOAD_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_RESUME_SAVE_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_SMP_DOWNLOAD_ERR;
    public static String ui_ShowMessage_STRING_MSG_E_SMP_IMPORT_ERR;
    public static String ui_ShowMessage_STRING_MSG_I_NOTSET_MYRENESAS;
    public static String ui_ShowMessage_STRING_MSG_I_REFRESH_WHEN_RESUME_NG_FOR_WEBRENEWAL;
    public static String ui_ShowMessage_STRING_MSG_Q_LONG_REFRESH;
    public static String ui_ShowMessage_STRING_MSG_Q_NOW_REFRESH;
    public static String ui_ShowMessage_STRING_TITLE_MESSAGEDIALOG;

    /**
     * Every field in this group is read the same way as the rest. The key-to-field match is by
     * name only, so the many STRING_GENRE_ entries each need a distinct key, and none of them
     * borrows text from another.
     */
    public static String ui_view_ContextHelpComposite_STRING_FORMAT_COUNT;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_CAMPAIGN;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_CORPORATE;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_CROSSREFERENCE;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_DESIGNSUPPORT;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_DEVICE;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_DOCUMENT;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_ETC;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_PRODUCT;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_SAMPLEPROGRAM;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_SOLUTION;
    public static String ui_view_ContextHelpComposite_STRING_GENRE_TOOLDOWNLOAD;
    public static String ui_view_ContextHelpComposite_STRING_HEADER_GENRE;
    public static String ui_view_CopyInternalFolderWithProgress_STRING_FORMAT_PROGRESS_SUBTASK_CHECK;
    public static String ui_view_CopyInternalFolderWithProgress_STRING_FORMAT_PROGRESS_SUBTASK_COPY;
    public static String ui_view_CopyInternalFolderWithProgress_STRING_LABEL_PROGRESS_TITLE;
    public static String ui_view_DocComposite_STRING_FILTERING;
    public static String ui_view_DocComposite_STRING_FORMAT_HITCOUNT;
    public static String ui_view_DocComposite_STRING_GETINFO;
    public static String ui_view_DocComposite_STRING_NOINFO;
    public static String ui_view_DocComposite_STRING_TITLEBAR_IMPORT_WIZARD;
    public static String ui_view_DownloadBinFileWithProgress_STRING_JOB_NAME;
    public static String ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_SUBTASK1;
    public static String ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_SUBTASK2;
    public static String ui_view_DownloadBinFileWithProgress_STRING_LABEL_PROGRESS_TITLE;
    /**
     * The properties key must match this field name letter for letter as it is written here.
     * Changing the spelling on only one side leaves the field with the placeholder text.
     */
    public static String ui_view_Field_STRING_REMARKSFIELD_DOWNLOAEDED;
    public static String ui_view_Field_STRING_SAMPLECODEFIELD_EXIST;
    public static String ui_view_Field_STRING_SAMPLECODEFIELD_NOTEXIST;
    public static String ui_view_Field_STRING_TBLHEADER_DOCNUMBER;
    public static String ui_view_Field_STRING_TBLHEADER_DOCREVISION;
    public static String ui_view_Field_STRING_TBLHEADER_ISSUEDATE;
    public static String ui_view_Field_STRING_TBLHEADER_REMARKS;
    public static String ui_view_Field_STRING_TBLHEADER_SAMPLECODE;
    public static String ui_view_Field_STRING_TBLHEADER_TITLE;
    public static String ui_view_Field_STRING_TBLHEADER_RECEIVEDDATE;
    public static String ui_view_Field_STRING_TBLHEADER_CATEGORY;
    public static String ui_view_Field_STRING_TBLHEADER_CONTENTS;
    public static String ui_view_NotificationComposite_STRING_FORMAT_COUNT;
    public static String ui_view_NotificationComposite_STRING_DIALOG_TITLE;
    public static String ui_view_NotificationComposite_STRING_DIALOG_CONTENT;
    public static String ui_view_NotificationComposite_STRING_DIALOG_REMOVEALL_CONTENT;
    public static String ui_view_NotificationComposite_STRING_DIALOG_REMOVEALLREAD_CONTENT;
    public static String ui_view_NotificationComposite_STRING_ACTION_REMOVE;
    public static String ui_view_NotificationComposite_STRING_LABEL_LOADMESSAGE;
    public static String ui_view_Popup_STRING_FORMAT_CONTENT_SINGLE;
    public static String ui_view_Popup_STRING_FORMAT_CONTENT_MULTIPLE;
    public static String ui_view_Popup_STRING_LINK;
    public static String ui_view_Popup_STRING_TITLE;
    public static String ui_view_Popup_ContextHelp_STRING_TITLE;
    public static String ui_view_Popup_SendFeedback_Title;
    public static String ui_view_Popup_SendFeedback_Content;
    public static String ui_view_Popup_SendFeedback_StringLink;
    public static String ui_view_RSS_STRING_ACTION_OPEN;
    public static String ui_view_RSS_STRING_PROGRESS_TASK_NAME;
    public static String ui_view_RSS_STRING_PROGRESS_SUBTASK_NAME;
    /**
     * Two related keys, one for a formatted date and one for the failure case, are loaded
     * independently. Each must be present in every locale file for both cases to show real text.
     */
    public static String ui_view_SmartBrowserView_STRING_FORMAT_DATE;
    public static String ui_view_SmartBrowserView_STRING_FORMAT_DATE_FAILURE;
    public static String ui_view_SmartBrowserView_STRING_FORMAT_TARGETDEVICE;
    public static String ui_view_SmartBrowserView_STRING_LABEL_CONTEXT_HELP;
    public static String ui_view_SmartBrowserView_STRING_LABEL_TUBAN;
    public static String ui_view_SmartBrowserView_STRING_LABEL_TUBTN;
    public static String ui_view_SmartBrowserView_STRING_LABEL_TUBTU;
    public static String ui_view_SmartBrowserView_STRING_LABEL_TUBUM;
    public static String ui_view_SmartBrowserView_STRING_LABEL_NOTIFICATION;
    public static String ui_view_STRING_MESSAGE_DIALOG_COPYINTERNALFOLDER;
    public static String ui_view_UpdateDocListWithProgress_STRING_FORMAT_PROGRESS_SUBTASK;
    public static String ui_view_UpdateDocListWithProgress_STRING_JOBNAME;
    public static String ui_view_UpdateDocListWithProgress_STRING_LABEL_PROGRESS_TITLE;
    /**
     * These three fields sit after the ui_view group yet load like the rest, because their
     * position in the class does not matter to NLS.
     */
    public static String ui_dialogs_AgreementDialog_STRING_TITLEBAR_DIALOG;
    public static String ui_dialogs_AgreementDialog_STRING_BUTTON_ACCEPT;
    public static String ui_dialogs_AgreementDialog_STRING_BUTTON_DECLINE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so no instance is ever created. All access goes through the static fields, and the
     * first such access runs the static initializer that calls NLS.initializeMessages.
     */
    private Messages() {
    }
}

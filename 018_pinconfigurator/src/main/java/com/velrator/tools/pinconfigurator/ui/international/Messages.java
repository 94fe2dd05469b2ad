/*
 * Holds the localized user-interface strings as public static fields, filled through Eclipse NLS.
 * The static initializer passes the bundle base name and this class to NLS.initializeMessages,
 * which reads the properties bundle and assigns each entry to the field whose name equals its key.
 * Callers then read the fields directly; for example, PinNumberModel uses Pins_ReadOnly, Pins_None
 * and Pins_NotAssigned. All state is static and is set once, when the class is first initialized.
 */
package com.velrator.tools.pinconfigurator.ui.international;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS turns this dotted base name into a messages.properties file in that package, trying
     * locale-suffixed variants before the default file. If the name does not match where the file
     * lives, every field gets NLS's missing-message placeholder text instead of a real string. The
     * NON-NLS marker tells Eclipse's string externalization check not to flag this literal.
     */
    private static final String BUNDLE_NAME = "com.velrator.tools.pinconfigurator.ui.international.messages"; //$NON-NLS-1$

    /**
     * Every field here must stay public, static and non-final, because NLS skips fields with other
     * modifiers and leaves them unset. Each field name is also the exact bundle key, so renaming a
     * field without renaming its key makes it show the missing-message placeholder.
     */
    public static String Pin_Configurator;
    public static String PinFunctionView_Name;
    public static String PinFunctionView_Value;
    public static String PinFunctionView_Link;
    public static String PinFunctionView_Lock;

    public static String PinMatrixView_Name;

    /**
     * The fields in this group share the PinNumberListView_ prefix only by naming. Each one is
     * still its own key and must exist separately in the bundle.
     */
    public static String PinNumberListView_Both;
    public static String PinNumberListView_BothEdge;
    public static String PinNumberListView_ClearPinMessage;
    public static String PinNumberListView_Disabled;
    public static String PinNumberListView_DriveControl;
    public static String PinNumberListView_EdgeLevel;
    public static String PinNumberListView_Falling;
    public static String PinNumberListView_Full;
    public static String PinNumberListView_Interrupt;
    public static String PinNumberListView_Level;
    public static String PinNumberListView_LevelLow;
    public static String PinNumberListView_LevelHigh;
    public static String PinNumberListView_LongOperation;
    public static String PinNumberListView_LongOperationMessage;
    public static String PinNumberListView_NegLog;
    public static String PinNumberListView_Output;
    public static String PinNumberListView_OutputLevel;
    public static String PinNumberListView_PosLog;
    public static String PinNumberListView_PosNeg;
    public static String PinNumberListView_Pulldown;
    public static String PinNumberListView_Pullup;
    public static String PinNumberListView_PullupDown;
    public static String PinNumberListView_Raising;
    public static String PinNumberListView_Sub;
    public static String PinNumberListView_Voltage;
    public static String PinNumberListView_Initialize;
    public static String PinNumberListView_ByDriver;
    public static String PinNumberListView_ByGPIOinit;
    public static String PinNumberListView_ByManual;
    public static String PinNumberModel_BoardWarning;

    public static String PinPage_BoardFunctionDefault;
    public static String PinPage_BoardSection;

    public static String Pins_AntiRotateTooltip;
    public static String Pins_AssignAll;
    public static String Pins_AssignmentChange;
    public static String Pins_AvailableAssignment;

    public static String Pins_Comments;
    public static String Pins_PinNum_Comment;
    public static String Pins_Components;
    public static String Pins_SelectUnconfiguredPort;
    public static String Pins_ExpandAllTooltip;
    public static String Pins_Export;
    public static String Pins_ExportSettingTooltip;
    public static String Pins_FunctionList;
    public static String Pins_Configuration;
    public static String Pins_FunctionListFilterRemark;
    public static String Pins_FunctionListTabTooltip;
    public static String Pins_Import;
    public static String Pins_ImportSettingTooltip;
    public static String Pins_InUse;
    public static String Pins_MultiFunctionsRemark;
    /**
     * PinNumberModel.getDisplayFunction shows this for an editable pin whose mutex function text
     * from the allocator is empty.
     */
    public static String Pins_NotAssigned;
    public static String Pins_Peripheral;
    public static String Pins_Pin;
    public static String Pins_PinDirection;
    public static String Pins_PinFunction;
    public static String Pins_PinGroup;
    public static String Pins_PinList;
    public static String Pins_PinListTabTooltip;
    public static String Pins_PinName;
    public static String Pins_PinNumber;
    public static String Pins_Pins;
    public static String Pins_PinsConfiguration;
    public static String Pins_IOPorts;
    public static String Pins_PCDS;
    public static String Pins_PleaseUse;
    public static String Pins_PleaseSetTo;
    /**
     * PinNumberModel.getRemarks returns this for any non-editable pin, in place of the
     * reference-core text.
     */
    public static String Pins_ReadOnly;
    public static String Pins_RemarkPAMissingPin;
    public static String Pins_Remarks;
    public static String Pins_Popout;
    public static String Pins_Restore;
    public static String Pins_RemarkSWMissingPin;
    public static String Pins_ReportPictureTitle;
    public static String Pins_ResolveConflict;
    public static String Pins_RotateTooltip;
    /**
     * PinNumberModel.getDisplayDirection shows this for direction NONE, unless the read-only,
     * nothing-allocated rule replaces it with "-".
     */
    public static String Pins_None;
    public static String Pins_NumberListFilterMark;
    public static String Pins_SaveListTooltip;
    public static String Pins_TopViewFilterMark;
    public static String Pins_TopViewFilterTooptip;
    public static String Pins_TreeFormTooltip;
    public static String Pins_FunctionCategory;
    public static String Pins_SymbolicName;
    public static String Pins_InOut;
    public static String Pins_Input;
    public static String Pins_MultiFunctionsConflict;
    public static String Pins_Output;
    public static String Pins_CollapseAllTooltip;
    public static String Pins_ColorSetting;
    public static String Pins_ColorSilver;
    public static String Pins_CsvCreated;
    public static String Pins_Selection;
    public static String Pins_LoadingFxmlFail;
    public static String Pins_LockAll;
    public static String Pins_ConnectionDescription;
    public static String Pins_Save;
    public static String Pins_ExportCsv;
    public static String Pins_SaveCsvFile;
    public static String Pins_SaveTopViewTooltip;
    public static String Pins_PinsSettings;
    public static String Pins_SortTooltip;
    public static String Pins_UnassignAll;
    public static String Pins_UnlockAll;
    public static String Pins_Locked;

    public static String Pins_ZoomInTooltip;
    public static String Pins_ZoomOutTooltip;
    
    public static String TreeViewWrapper_TypeFilterText;

    public static String Pins_ReportNoSettingTitle;
    public static String Pins_SavePackageView;
    public static String Pins_ShowBy;

    public static String Pins_Highlighted;
    public static String Pins_In_used;
    public static String Pins_Warning;
    public static String Pins_Conflict;
    public static String Configuration;
    public static String Current_Value;
    public static String Merging_Value;

    /**
     * These keys start with a lowercase letter. Key lookup is case-sensitive, so the bundle
     * entries must use exactly the same casing.
     */
    public static String pinDangling;
    public static String pinUnassigned;
    public static String pinIncorrectlyAssign;
    public static String pinWithNoDrive;
    public static String securePinNotUsedByDrivers;
    public static String securePinIsModified;
    public static String funConflict;

    /**
     * Many of the keys below come in sets sharing a stem, one plain, one ending in _Des and one
     * ending in _Tooltip. Each is a separate key, so adding a new kind means adding every member
     * of its set to the bundle.
     */
    public static String ErrorWarning_Preferences_Des;
    public static String Pins_Dangling_Connection_Des;
    public static String Pins_MustSet_Connection_Des;
    public static String Pins_Incorrect_Setting_Des;
    public static String Pins_Unconnected_Setting_Des;
    public static String Pins_No_Drivers_Des;
    public static String Pins_No_Secure_Drivers_Des;
    public static String Pins_SecurePin_Is_Modified_Tooltip;
    public static String Pins_SecurePin_Is_Modified_Des;
    public static String Pins_Dangling_Connection_Tooltip;
    public static String Pins_MustSet_Connection_Tooltip;
    public static String Pins_Incorrect_Setting_Tooltip;
    public static String Pins_Unconnected_Setting_Tooltip;
    public static String Pins_No_Drivers_Tooltip;
    public static String Pins_No_Secure_Drivers_Tooltip;
    public static String Pins_Dangling_Connection;
    public static String Pins_MustSet_Connection;
    public static String Pins_Unconnected_Setting;
    public static String Pins_Incorrect_Setting;
    public static String Pins_No_Drivers;
    public static String Pins_No_Secure_Drivers;
    public static String Pins_Secure_Assigned;
    public static String Func_Secure_Assigned;
    public static String Pins_SecurePins_Warning;
    public static String Pins_SecurePins_Error;

    public static String Ref_Pins_Conflict;
    public static String Ref_Port;
    public static String Ref_Function;
    public static String Ref_Pins_Conflict_Des;
    public static String Ref_Pins_Conflict_Tooltip;

    public static String Pins_Function_Conflict;
    public static String Pins_Function_Conflict_Des;
    public static String Pins_Function_Conflict_Tooltip;

    public static String Pins_FunctionLockColumnTooltip;

    public static String Pins_Cycling_Text;
    public static String Pins_CyclingTooltip;

    public static String Pin_Data_EmptyImport_Message;
    public static String Pin_Data_NoConfigImport_Message;
    /**
     * This key also starts with a lowercase letter and must be matched with that exact casing in
     * the bundle.
     */
    public static String pins_MessageSpace;
    public static String pins_MismatchGroup;    
    public static String Pins_OriginalTooltip;
    public static String Pins_FitTooltip;
    
    public static String Pins_PreferenceConfig;
    public static String Pins_CsvFailed;
    public static String Pins_PleaseSelectWhenUsing;
    public static String Pins_And;
    public static String Pins_SiblingGroupMissing;
    public static String Pins_All;
    public static String Pins_COMMA;
    
    public static String Pins_BoardPinSettings;
    
    public static String Pins_MCUPackage;
    
    public static String Manage_Configuration_Link;
    public static String Manage_PinConfigurations_Title;
    public static String Manage_PinConfigurations_SubTitle;
    public static String Manage_PinConfigurations_Message;
    public static String Compare_PinConfigurations_Title;
    public static String Compare_PinConfigurations_SubTitle;
    public static String Compare_PinConfigurations_Message;
    public static String Merge_Combo_Label;
    public static String Merge_Compare_Table_Label;
    public static String ConfigFileImport_Label;
    public static String ConfigFileExport_Label;
    public static String NewFormat_Checkbox;
    public static String Browse_Button;
    public static String ImportFileDialog_Text;
    public static String MergeSymName_Text;
    public static String MergeComment_Text;
    public static String ExportFileDialog_Text;
    public static String ExportSymName_Text;
    public static String ExportComment_Text;
    public static String FileDialogFilterOld_Name;
    public static String FileDialogFilterNew_Name;
    public static String FileDialogFilterPinData;
    public static String FileDialogFilterAll_Name;
    public static String IncorrectExtension_Title;
    public static String IncorrectExtension_Text;
    public static String IncorrectPathFormat_Title;
    public static String IncorrectPathFormat_Text;
    public static String DirectoryNotExist_Title;
    public static String DirectoryNotExist_Text;
    public static String FileExist_Title;
    public static String FileExist_Text;
    
    public static String ConfigurationExport_Title;
    public static String ConfigurationExport_SubTitle;
    public static String ConfigurationExport_Message;
    public static String ConfigurationImport_Title;
    public static String ConfigurationImport_SubTitle;
    public static String ConfigurationImport_Message;
    public static String ConfigurationImport_InvalidFile;
    
    public static String ConfigurationName_Title;
    public static String SymbolicName_Title;
    public static String NewName_Label;
    public static String CannotEmpty_ErrorMessage;
    public static String ExistedName_Error;
    
    public static String Add_Button;
    public static String Remove_Button;
    public static String Rename_Button;
    public static String Add_SymbolicName;
    public static String Duplicate_Button;
    public static String Merge_Button;
    public static String Import_Button;
    public static String Export_Button;
    
    public static String Current_String;
    /**
     * Like every field here, this holds whatever text the bundle gives its key; nothing in this
     * class sets it.
     */
    public static String Empty_Bracket_String;   
    
    public static String RemovePinconfigurationConfirm_Title;
    public static String RemovePinconfigurationConfirm_Text;
    public static String RemovePinConfigurationWarning_Text;
    
    public static String CommonReportItem_UsedPins;
    public static String CommonReportItem_CommentPins;
    public static String CommonReportItem_SupplyPins;
    public static String CommonReportItem_UnusedPins;
    
    public static String PinConfigurations_Label;
    
    public static String SelectAll_Button;
    public static String DeselectAll_Button;
    
    public static String Manage_Pin_Driver_Open_Button;
    public static String Manage_Pin_Driver_Dialog_Title;
    public static String Manage_Pin_Driver_Dialog_SubTitle;
    public static String Manage_Pin_Driver_Dialog_Message;
    public static String Manage_Pin_Driver_Dialog_PinFunction_Label;
    public static String Manage_Pin_Driver_Dialog_NoDriver_PinFunction_Label;
    
    public static String Assigned_Func_Only_CheckBox;
    
    public static String Search_Text_hint;
    public static String Wildcard_Hint;
    public static String QuickFix_Warning_Suppress_Current;
    public static String QuickFix_Warning_Suppress_All;
    public static String QuickFix_Warning_Manage;
    
    public static String Reference_Pin_Toolitem_Text;
    public static String Reference_Pin_Toolitem_Tooltip;
    public static String Reference_Pin_Toolitem_Tooltip_Loaded;
    public static String Reference_Pin_Dialog_Title;
    public static String Reference_Pin_Dialog_Message;
    public static String Reference_Pin_Dialog_Incorrect_File_Message;
    public static String Reference_Pin_Dialog_No_File_Message;
    public static String Reference_Pin_Dialog_Load_Error_Message;
    public static String Reference_Pin_Dialog_Mismatch_Message;
    public static String Reference_Pin_Dialog_Mismatch_Confirm_Message;
    public static String Reference_Pin_Pin_Not_Available_Message;
    public static String Reference_Pin_Function_Not_Available_Message;
    public static String Reference_Pin_Dialog_File_Label;
    public static String Reference_Pin_File_Dialog_Title;
    public static String Reference_Pin_File_Dialog_SCFG;
    public static String Reference_Pin_Remove_Dialog_Title;
    public static String Reference_Pin_Remove_Dialog_Message;

    public static String Ignore_String;
    public static String Error_String;
    public static String Warning_String;
    public static String Info_String;
    public static String All_String;

    public static String Pins_PinFunctionTabTooltips;

    public static String Pins_PinNumberTabTooltips;

    public static String Pins_SelectPinConfigs;
    public static String Pins_CodeGenBoxLabel;
    
    public static String PreferencesPage_Pins_Highlighted;
    public static String PreferencesPage_Pins_In_used;
    public static String PreferencesPage_Pins_Warning;
    public static String PreferencesPage_Pins_Conflict;
    public static String PreferencesPage_Pins_Read_only;
    public static String PreferencesPage_Pins_Color;
    public static String PreferencesPage_Pins_System;
    public static String PreferencesPage_Pins_Timer;
    public static String PreferencesPage_Pins_Connectivity;
    public static String PreferencesPage_Pins_Analog;
    public static String PreferencesPage_Pins_Port;
    public static String PreferencesPage_Pins_Graphics;
    public static String PreferencesPage_Pins_Audio;
    public static String PreferencesPage_Pins_Others;
    public static String PreferencesPage_PinStatusColor;
    public static String PreferencesPage_PinFunctionalityColor;

    public static String Pins_InvalidIdentifier;
    public static String Pins_EnterValidIdentifier;
    public static String Pins_SymbolNotUnique;
    public static String Pins_DuplicatedIdentifier;
    public static String Pins_IdentifierNotUnique;
    
    public static String Pins_ExtractAsView;

    public static String DriverBtn_ToolTip;
    
    public static String Top_Category_ToolTip;
    public static String Top_Category_PinStatus;
    public static String Top_Category_PinFunc;
    public static String Top_Category_IODirection_In_OuterPad;
    public static String Top_Category_Secure;
    public static String Top_Category_IODirection;
    public static String Top_Category_Solution;
    public static String Top_Category_Preceding;
    public static String Top_Category_Current_Core;
    
    public static String Top_Label_ToolTip;
    public static String Top_Label_ModuleName;
    public static String Top_Label_SymbolicName;
    public static String Top_Label_AssignedFunction;
    public static String Top_Label_DefaultPortNumber;
    
    public static String Pins_Category_Secure;
    public static String Pins_Category_Solution;
    public static String Pins_Category_Preceding;
    
    public static String Display_Secure;
    public static String Display_Non_Secure;
    

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances; all access goes through the static fields.
     */
    private Messages() {
    }
}

/*
 * Holds the localized text used across the configurator, loaded through the Eclipse NLS mechanism.
 * When the class is first touched, the static block asks NLS to read the properties bundle named
 * by BUNDLE_NAME. NLS then gives each public static String field the value whose key matches the
 * field's name exactly, so renaming a field without renaming its key breaks the lookup. Callers
 * read the fields directly; the MessageCodes enum constants, for example, capture them when that
 * enum initializes.
 */
package com.velrator.tools.fitconfigurator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, which NLS resolves as messages.properties in this
	 * package together with its locale-suffixed variants.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.fitconfigurator.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

	static {
		// Runs once when the class loads, before any field can be read, so callers never see the
		// fields before they are filled; keys missing from the bundle are left to NLS's own
		// missing-message handling.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Field names are the bundle keys, and the static block fills each one, which is why none has
	 * an initializer here.
	 */
	public static String AvailableTableComponent_0;

	public static String ChannelInfo_0;
	public static String ChannelInfo_1;
	public static String ChannelInfo_2;

	public static String Common_Any;

	public static String Common_Dependency_String_Part_One;
	public static String Common_Dependency_String_Part_Two;
	public static String Common_Dependency_Version;
	public static String Common_Description_Column;
	public static String Common_Details_Column;

	public static String Common_Family;

	public static String Common_Group;
	public static String Common_No_Dependencies;
	public static String Common_Reset_Button;
	public static String Common_Browse_Button;
	public static String Common_FITPath;
	public static String Common_Series;
	public static String Common_Target_Board;
	public static String Common_Toolchain;
	public static String Common_Version_Column;

	public static String FITModuleWizardPage1_File_Error_Message;
	public static String FITModuleWizardPage1_File_Error_Title;
	public static String FITModuleWizardPage1_Norbsp_Message;
	public static String FITModuleWizardPage1_No_Modules_Title;
	public static String FITView_0;
	public static String FITView_1;
	public static String FITView_11;
	public static String FITView_14;
	public static String FITView_15;
	public static String FITView_16;
	public static String FITView_19;
	public static String FITView_2;
	public static String FITView_20;
	public static String FITView_21;
	public static String FITView_22;
	public static String FITView_3;
	public static String FITView_4;
	public static String FITView_5;

	public static String FITView_6;

	public static String FITView_8;

	public static String FITView_9;
	public static String RefProjWizardPage1_Msg_Box_Message;

	public static String RefProjWizardPage1_Msg_Box_Title;

	public static String WizardSummaryPage_Cancel_Button;
	public static String WizardSummaryPage_OK__Prompt_Message;
	public static String WizardSummaryPage_OK_Button;
	public static String WizardSummaryPage_Page_Title;
	public static String WizardSummaryPage_Summary_Title;
	public static String Common_labelPeripheral_text;
	public static String Common_labelAppType_text;
	public static String Common_btnAddModule_text;
	public static String Common_btnRemoveModule_text;
	public static String Common_tblclmnVersion_text;
	public static String Common_lblAvailableModules_text;
	public static String Common_lblSelectedModules_text;
	public static String FilterComponent_0;
	public static String FilterComponent_1;
	public static String FilterComponent_10;
	public static String FilterComponent_2;
	public static String FilterComponent_3;
	public static String FilterComponent_4;
	public static String FilterComponent_5;
	public static String FilterComponent_6;
	public static String FilterComponent_7;
	public static String FilterComponent_link_text;
	public static String FiltersDialog_0;
	public static String FiltersDialog_1;
	public static String FiltersDialog_2;
	public static String FiltersDialog_3;

	public static String FiltersDialog_controlDecoration_descriptionText;

	public static String Generator_1;

	public static String Generator_2;

	public static String Generator_3;

	public static String Generator_4;

	public static String Generator_5;

	public static String Generator_6;

	/**
	 * The MessageCodes enum constants copy these values when they are constructed, so a later
	 * change to one of these fields does not reach those constants.
	 */
	public static String MessageCodes_0;
	public static String MessageCodes_1;
	public static String MessageCodes_10;
	public static String MessageCodes_11;
	public static String MessageCodes_12;
	/**
	 * MessageCodes_13 and MessageCodes_15 supply the texts of MESSAGE_SECTION_EXISTS and
	 * WARNING_SECTION_ADDRESS_EXISTS, which AddSectionRX sends for duplicate section names and
	 * already-used addresses.
	 */
	public static String MessageCodes_13;
	/**
	 * Text of ERROR_SECTION_WRONG_ADDRESS, which AddSectionRX sends for section addresses that
	 * fail its hex-digit check.
	 */
	public static String MessageCodes_14;
	public static String MessageCodes_15;

	public static String MessageCodes_2;
	public static String MessageCodes_3;
	public static String MessageCodes_4;
	public static String MessageCodes_5;
	public static String MessageCodes_6;
	public static String MessageCodes_7;
	public static String MessageCodes_8;
	public static String MessageCodes_9;
	public static String MessageManager_0;
	public static String NodeModel_1;
	public static String OptionsDialog_0;
	public static String OptionsDialog_1;
	public static String OptionsDialog_2;
	public static String OptionsDialog_3;
	public static String OptionsDialog_4;
	public static String OptionsDialog_5;
	public static String OptionsDialog_6;
	public static String OptionsDialog_7;
	public static String OptionsDialog_8;
	public static String OptionsDialog_9;
	public static String OptionsDialog_10;
	public static String OptionsDialog_11;
	public static String ProjectSetupRX_2;
	public static String ProjectSetupRX_3;
	public static String ProjectSetupRX_4;
	public static String ProjectSetupRX_5;
	/**
	 * Besides its own prefix group, MessageCodes uses this key as the text of WARNING_NOT_CCRX_TC.
	 */
	public static String ProjectSetupRX_6;
	public static String PropertyComponent_0;
	public static String PropertyComponent_1;
	public static String PropertyComponent_2;
	public static String PropertyComponent_3;
	public static String OptionsDialog_btnUsetrashFolder_text;
	public static String OptionsDialog_lblDependencyCheck_text;
	public static String SettingChannelInfo_0;
	public static String SettingPeripheralInfo_0;
	public static String SettingPeripheralInfo_1;
	public static String FIT_Download_Warning_Title01;
	public static String FIT_Download_Warning_Message01;
	public static String PG_ErrorMessage01;
	public static String PG_ErrorMessage02;
	public static String PG_ErrorMessage03;
	public static String PG_ErrorMessage04;
	public static String PG_ErrorMessage05;

}

/*
 * Holds the plug-in's display strings as public static fields that Eclipse NLS fills in when the
 * class is first loaded. It reads the properties bundle named below and copies each value into the
 * field whose name equals its key. The non-final fields are the ones filled from the bundle, so
 * their text can differ per locale. The final fields keep the literal values written here. Code
 * reads a string simply as Messages.Field, with no lookup call.
 */
package com.velrator.tools.misrac;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings({ "all", "javadoc" })
public class Messages extends NLS {
    // Base name of the properties bundle, in dotted form; NLS resolves it to messages.properties
    // in this package plus any locale variants such as messages_xx.properties, and uses the best
    // match for the running locale.
    private static final String BUNDLE_NAME = "com.velrator.tools.misrac.messages"; //$NON-NLS-1$
    // Each public static non-final String here needs a bundle key of exactly the same spelling and
    // case. A field without a key is not left null; NLS gives it a placeholder text reporting the
    // missing message. A key without a matching field gives no field a value.
    public static String MisraCPropertyPage_AdvanceOptionTab;
    public static String MisraCPropertyPage_ApplyAllRules;
    public static String MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile;
    public static String MisraCPropertyPage_ApplyRuleComboBox;
    public static String MisraCPropertyPage_ApplySpecifiedRules;
    public static String MisraCPropertyPage_Browse;
    public static String MisraCPropertyPage_ChooseDescriptionFile;
    public static String MisraCPropertyPage_ConfigDir;
    public static String MisraCPropertyPage_ConfigDirSrc;
    public static String MisraCPropertyPage_CSVFiles;
    public static String MisraCPropertyPage_DoesNotSupportTargetMessage;
    // Being final, these constants are not read from the bundle and keep the same text in every
    // locale.
    public static final String MisraCPropertyPage_DotDotDot = "..."; //$NON-NLS-1$
    public static final String MisraCPropertyPage_E2Studio = "e2 studio"; //$NON-NLS-1$
    public static String MisraCPropertyPage_EachSourceFile;
    public static String MisraCPropertyPage_ExclusionRuleNumber;
    public static String MisraCPropertyPage_IgnoreSpecifiedRules;
    public static String MisraCPropertyPage_Misra2004Radio;
    public static String MisraCPropertyPage_Misra2012Radio;
    public static final String MisraCPropertyPage_MisraC2004 = "MisraC2004"; //$NON-NLS-1$
    public static final String MisraCPropertyPage_MisraC2012 = "MisraC2012"; //$NON-NLS-1$
    public static String MisraCPropertyPage_MisraCHelpID;
    public static String MisraCPropertyPage_MisraCOptionTab;
    public static String MisraCPropertyPage_MisraCRuleCheckCheckbox;
    public static String MisraCPropertyPage_NoSave;
    public static String MisraCPropertyPage_OneFile;
    public static String MisraCPropertyPage_OuputFormatComboxBox;
    public static String MisraCPropertyPage_OutputDirectoryTextField;
    public static String MisraCPropertyPage_RDEFile;
    public static String MisraCPropertyPage_RuleNumber;
    public static String MisraCPropertyPage_RuleNumberDescriptionFile;
    public static String MisraCPropertyPage_SaveToFileComboBox;
    public static String MisraCPropertyPage_ThisNumberIsNotVaild;
    public static String MisraCPropertyPage_FileDoesNotExist;
    public static String MisraCPropertyPage_TXTFiles;
    public static String MisraCPropertyPage_UseCompilerPageSettingCheckbox;
    public static String MisraCReporter_MisraCViolation;
    public static String MisraCToolTipTextApplyAllRules;
    public static String MisraCToolTipTextApplyAllRulesInSpecifiedFiles;
    public static String MisraCToolTipTextApplyRule;
    public static String MisraCToolTipTextApplySpecifiedRules;
    public static String MisraCToolTipTextEachSourceFile;
    public static String MisraCToolTipTextIgnoreSpecifiedRules;
    public static String MisraCToolTipTextMisraC2004;
    public static String MisraCToolTipTextMisraC2012;
    public static String MisraCToolTipTextMisraCRuleCheck;
    public static String MisraCToolTipTextNoSave;
    public static String MisraCToolTipTextOneFile;
    public static String MisraCToolTipTextOutputFormat;
    public static String MisraCToolTipTextSaveToFile;
    public static String MisraCToolTipTextTabAdvancedOption;
    public static String MisraCToolTipTextTabMisraCOption;
    public static String MisraCToolTipTextUseCompilerSetting;
    // These final values are fixed identifiers and keywords rather than bundle-loaded text, so no
    // translation of the bundle can change them.
    public static final String MisraCReporter_MisraCViolationID = "com.velrator.tools.misrac.Violation"; //$NON-NLS-1$
    public static final String MisraCRuleCheck_MisraCReporter = "Misra C Reporter"; //$NON-NLS-1$
    public static final String MisraCSettingController_CPU = "cpu"; //$NON-NLS-1$
    public static final String MisraCSettingController_False = "false"; //$NON-NLS-1$
    public static final String MisraCSettingController_ISA = "isa"; //$NON-NLS-1$
    public static final String MisraCSettingController_Misra = "misra"; //$NON-NLS-1$
    public static final String MisraCSettingController_True = "true"; //$NON-NLS-1$
    // Like every non-final field, these take whatever text the bundle supplies, so editing a value
    // in the properties file changes it without recompiling this class.
    public static String MisraCWriter_Colon;
    public static String MisraCWriter_CONFIGDIR;
    public static String MisraCWriter_CSV_FILE;
    public static String MisraCWriter_CSVFileFormat;
    public static String MisraCWriter_CSVFileHeader;
    public static String MisraCWriter_DateTimeFormat;
    public static String MisraCWriter_Debug;
    public static String MisraCWriter_Description;
    public static String MisraCWriter_FilePathOfViolationFormat;
    public static String MisraCWriter_HardwareDebug;
    public static String MisraCWriter_Location;
    public static String MisraCWriter_MISRA_C_FILE;
    public static String MisraCWriter_Path;
    public static String MisraCWriter_Resource;
    public static String MisraCWriter_TXT;
    public static String VelratorMisraRuleNumberPickerDialog_Cancel;
    public static String VelratorMisraRuleNumberPickerDialog_Comma;
    public static String VelratorMisraRuleNumberPickerDialog_DeselectAll;
    public static String VelratorMisraRuleNumberPickerDialog_InvertSelection;
    public static String VelratorMisraRuleNumberPickerDialog_OK;
    public static String VelratorMisraRuleNumberPickerDialog_SelectAll;
    public static String VelratorMisraRuleNumberPickerDialog_SpecifyRuleNumber;
    public static String StreamDelay_MisraC;
    public static String StreamDelay_Violation;
    // These field names start in lower case or lack the prefix the others use, but the same
    // exact-match rule applies, so their bundle keys must be spelled the same way.
    public static String C_CPP_General;
    public static String misraCPropertyPageName;
    public static String line;
    public static String externalLocation;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    // Private so the class is never instantiated; all access goes through the static fields, and
    // the static initializer above runs once on first use of the class.
    private Messages() {
    }
}

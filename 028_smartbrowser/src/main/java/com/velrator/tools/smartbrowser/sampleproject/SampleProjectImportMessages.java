/*
 * Holds the localized texts for the sample project import UI. Each public static String field is
 * filled when the class loads, by NLS.initializeMessages from the properties bundle named by
 * BUNDLE_NAME, with each key matched to a field by its name.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import org.eclipse.osgi.util.NLS;

public class SampleProjectImportMessages extends NLS {
    /**
     * This is the bundle's base name, which NLS uses to locate the properties files.
     */
    private static final String BUNDLE_NAME = "com.velrator.tools.smartbrowser.sampleproject.sampleprojectimportmessages"; //$NON-NLS-1$

    public static String SampleProjectImport_Type_Online;
    public static String SampleProjectImport_Type_Local;

    public static String SampleProjectImportWizard_Title;

    public static String SampleProjectImportWizardPage_Title;
    public static String SampleProjectImportWizardPage_Description;
    public static String SampleProjectImportWizardPage_Message_SelectRoot;
    public static String SampleProjectImportWizardPage_Message_SelectLocal;
    public static String SampleProjectImportWizardPage_Message_SelectOnline;

    public static String AbstractSampleProjectInfoPage_Label_Description;

    public static String LocalSampleProjectInfoPage_Label_SampleProjects;

    public static String OnlineSampleProjectInfoPage_Label_Device;
    public static String OnlineSampleProjectInfoPage_Button_Search;
    public static String OnlineSampleProjectInfoPage_Label_SampleProjects;
    /**
     * The online page shows this text as a single tree row when a search gives no visible sample
     * projects.
     */
    public static String OnlineSampleProjectInfoPage_Message_NoSampleProject;
    public static String OnlineSampleProjectInfoPage_Message_SearchSampleProject;
    /**
     * This text and the next one are String.format patterns that take the selected project's title
     * as their one argument.
     */
    public static String OnlineSampleProjectInfoPage_Message_DownloadSampleProject;
    public static String OnlineSampleProjectInfoPage_Message_AnalyzeSampleProject;
    public static String OnlineSampleProjectInfoPage_ConfirmDialog_Title;
    public static String OnlineSampleProjectInfoPage_ConfirmDialog_Message;
    public static String OnlineSampleProjectInfoPage_ConfirmDialog_Button_Import;
    public static String OnlineSampleProjectInfoPage_ConfirmDialog_Button_Download;
    public static String OnlineSampleProjectInfoPage_ErrorDialog_Title;
    public static String OnlineSampleProjectInfoPage_InfoDialog_Title;
    public static String OnlineSampleProjectInfoPage_InfoMessage_NoProject;

    public static String SampleProjectManager_ErrorStatus_DownloadFailed;
    public static String SampleProjectManager_ErrorStatus_NoDownloadService;

    public static String ExternalProjectImportWizard_Title;

    public static String FamilySelectionComposite_Message_LoadDeviceSupport;
    public static String FamilySelectionComposite_Message_LoadLocalSampleProjects;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SampleProjectImportMessages.class);
    }

    /**
     * The private constructor prevents instances; all of the messages are static fields.
     */
    private SampleProjectImportMessages() {
    }
}

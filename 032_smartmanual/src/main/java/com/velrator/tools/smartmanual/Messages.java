/*
 * Holds the localized labels, formats and error texts of the Smart Manual view as public static
 * fields, which the static initializer fills once, when the class is first loaded, from the
 * properties bundle named by BUNDLE_NAME. Each field is filled from the bundle key with the same
 * name as the field.
 */
package com.velrator.tools.smartmanual;

import org.eclipse.osgi.util.NLS;

/** Messages strings used in Smart Manual view. */
public class Messages extends NLS {
  /**
   * Base name of the bundle, resolved as a messages properties file in this package, with locale
   * variants looked up next to it.
   */
  private static final String BUNDLE_NAME = "com.velrator.tools.smartmanual.messages"; //$NON-NLS-1$

  /**
   * NLS assigns these by reflection, so they must stay public static and non-final, and each field
   * name must match a bundle key exactly. A field without a key gets a missing-message placeholder
   * text rather than its own text.
   */
  public static String KeywordComposite_LABEL_BUTTONGO;
  public static String KeywordComposite_LABEL_BUTTONGO_SEARCHING;
  public static String KeywordComposite_LABEL_TBLTITLE;
  public static String KeywordComposite_FORMAT_TARGETDEVICE;
  public static String KeywordComposite_LABEL_TBLSUMMARY;

  public static String RegisterComposite_LABEL_BUTTONGO;
  public static String RegisterComposite_FORMAT_TARGETDEVICE;

  public static String KeywordSearchWorker_DEFAULT_SEARCHRESULT;
  public static String KeywordSearchWorker_FORMAT_SEARCHRESULT_PART;
  public static String KeywordSearchWorker_FORMAT_SEARCHRESULT_TOTAL;
  public static String KeywordSearchWorker_SEARCHING_SEARCHRESULT;

  public static String RegisterSearchWorker_DEFAULT_REGISTERINFO;
  public static String RegisterSearchWorker_FORMAT_REGISTERINFO_BIT;
  public static String RegisterSearchWorker_FORMAT_REGISTERINFO_REG;

  public static String SmartManualView_LABEL_TUBKEYWORD;
  public static String SmartManualView_LABEL_TUBREGISTER;
  public static String SmartManualView_TITLE_MESSAGEDIALOG;

  public static String SmartManualView_ACTION_OPENMANUAL;
  public static String SmartManualView_ACTIONTIP_OPENMANUAL;
  public static String SmartManualView_SYNCHRONIZE_WITH_POPUP_ACTION;

  public static String SmartManualViewException_ERR_MESSAGE_DB_NONE;
  public static String SmartManualViewException_ERR_MESSAGE_DB_DISCONNECT;
  public static String SmartManualViewException_ERR_MESSAGE_KEYWORD_EMPTY;
  public static String SmartManualViewException_ERR_MESSAGE_TARGET_MCU_NONE;
  public static String SmartManualViewException_ERR_MESSAGE_PDF_APPICATION_NONE;
  public static String SmartManualViewException_ERR_MESSAGE_SQL_ERROR;

  public static String ReadData_REGISTER_BIT_TITLECOLUMN;
  public static String ReadData_MANUAL;
  public static String ReadData_REPLACE_STRING;
  public static String ReadData_COMMA;
  public static String ReadData_QUOTATION;
  public static String ReadData_FIGURE_JA;
  public static String ReadData_FIGURE_EN;

  public static String SmartManualView_GO_BACK_ACTION;
  public static String SmartManualView_GO_FORWARD_ACTION;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private because the class only holds static strings and is never instantiated.
   */
  private Messages() {}
}

/*
 * Pairs each backend EnumErrorType with a localized description and tooltip for display, and maps
 * problem-view marker types to the error types they cover. getId delegates to the wrapped backend
 * type, so UI and backend identify an error by the same id. Each constant wraps a different
 * EnumErrorType of the same name. Most marker types map to a single error type, but
 * MARKER_PIN_INCORRECT covers two, and marker types without a case get an empty array.
 */
package com.velrator.tools.pinconfigurator.ui.util;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

/**
 * UI error description enum
 */
public enum UIErrorType {

  /**
   * PIN_CONFLICT is shown with the dangling-connection texts and is the type that
   * MARKER_PIN_DANGLING maps to.
   */
  PIN_CONFLICT(EnumErrorType.PIN_CONFLICT, Messages.Pins_Dangling_Connection_Des, Messages.Pins_Dangling_Connection_Tooltip),
  PIN_MUST_SET(EnumErrorType.PIN_MUST_SET, Messages.Pins_MustSet_Connection_Des, Messages.Pins_MustSet_Connection_Tooltip),
  UNCONNECTED_SETTING(EnumErrorType.UNCONNECTED_SETTING, Messages.Pins_Unconnected_Setting_Des, Messages.Pins_Unconnected_Setting_Tooltip),
  INCORRECT_SETTING(EnumErrorType.INCORRECT_SETTING, Messages.Pins_Incorrect_Setting_Des, Messages.Pins_Incorrect_Setting_Tooltip),
  NO_DRIVERS(EnumErrorType.NO_DRIVERS, Messages.Pins_No_Drivers_Des, Messages.Pins_No_Drivers_Tooltip),
  SECURE_PIN_NOT_USED_BY_DRIVERS(EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS, Messages.Pins_No_Secure_Drivers_Des, Messages.Pins_No_Secure_Drivers_Tooltip),
  SECURE_PIN_IS_MODIFIED(EnumErrorType.SECURE_PIN_IS_MODIFIED, Messages.Pins_SecurePin_Is_Modified_Des, Messages.Pins_SecurePin_Is_Modified_Tooltip),
  REF_PIN(EnumErrorType.REF_PIN, Messages.Ref_Pins_Conflict_Des, Messages.Ref_Pins_Conflict_Tooltip),
  FUN_CONFLICT(EnumErrorType.FUN_CONFLICT, Messages.Pins_Function_Conflict_Des, Messages.Pins_Function_Conflict_Tooltip);
  
  /**
   * The backend type this entry describes; it is the source of getId.
   */
  private final EnumErrorType errorType;

  private final String description;

  private final String tooltip;

  /**
   * The Messages strings are read once, when the enum constants are created, so later changes to
   * those fields are not seen by getDescription or getTooltip.
   */
  UIErrorType(EnumErrorType errorType, String description, String tooltip) {
    this.errorType = errorType;
    this.description = description;
    this.tooltip = tooltip;
  }

  /**
   * get the error description
   * @return String
   */
  public String getDescription() {
    return this.description;
  }
  
  /**
   * get tooltip
   * @return String
   */
  public String getTooltip() {
    return this.tooltip;
  }
  
  /**
   * get the error id
   * @return String
   */
  public String getId() {
    // No id is stored here; this returns whatever the wrapped backend type reports.
    return this.errorType.getId();
  }

  /**
   * get the backend error type of the warning
   * @return EnumErrorType
   */
  public EnumErrorType getEnumErrorType() {
    return errorType;
  }
  
  /**
   * Get the {@link UIErrorType} from marker type
   * @param markerType
   * @return array of {@link UIErrorType}
   */
  public static UIErrorType[] getErrorTypesByMarkerType(MarkerType markerType) {
    // Callers receive a new array on each call, so changing it does not affect later results.
    switch (markerType) {
      case MARKER_PIN_DANGLING:
        return new UIErrorType[]{PIN_CONFLICT};
      case MARKER_PIN_UNASSIGN:
        return new UIErrorType[]{UNCONNECTED_SETTING};
      case MARKER_PIN_INCORRECT:
        // An incorrect-pin marker stands for two error types, returned in this order:
        // INCORRECT_SETTING, then PIN_MUST_SET.
        return new UIErrorType[]{INCORRECT_SETTING, PIN_MUST_SET};
      case MARKER_PIN_NO_DRIVER:
        return new UIErrorType[]{NO_DRIVERS};
      case MARKER_SECURE_PIN_NOT_USED_BY_DRIVERS:
        return new UIErrorType[]{SECURE_PIN_NOT_USED_BY_DRIVERS};
      case MARKER_SECURE_PIN_IS_MODIFIED:
        return new UIErrorType[]{SECURE_PIN_IS_MODIFIED};
      case MARKER_FUN_CONFLICT:
        return new UIErrorType[]{FUN_CONFLICT};
      // Any marker type not listed above gets a zero-length array, so callers can loop over the
      // result without checking for null.
      default:
        return new UIErrorType[0];
    }
  }
}

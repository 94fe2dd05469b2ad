package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

/**
 * The Class DisplayInfo.
 * This class represents one pin problem info.
 */
public class DisplayInfo implements IDisplayInfo{
	/** The description. */
	private String description;
	
	/** The type. */
	private String type;
	
	/** The severity number. */
	private int severity;
	
	private String moduleId;
	private String pinId;
	/**
	 * Instantiates a new display info.
	 *
	 * @param description the description
	 * @param moduleId the module id
	 * @param pinId the pin id
	 * @param error the error
	 * @param severity the severity
	 */
	public DisplayInfo(String description, String moduleId, String pinId, EnumErrorType error, int severity) {
		this.description = description;
		this.moduleId = moduleId;
		this.pinId = pinId;
		// PIN_CONFLICT and REF_PIN both map to the dangling marker, and PIN_MUST_SET and
		// INCORRECT_SETTING both map to incorrect. Other errors get an empty type, and a null
		// error throws.
		switch (error) {
			case PIN_CONFLICT:
				this.type = MarkerType.MARKER_PIN_DANGLING.getId();
				break;
			case PIN_MUST_SET:
			case INCORRECT_SETTING:
				this.type = MarkerType.MARKER_PIN_INCORRECT.getId();
				break;
			case UNCONNECTED_SETTING:
				this.type = MarkerType.MARKER_PIN_UNASSIGN.getId();
				break;
			case NO_DRIVERS:
				this.type = MarkerType.MARKER_PIN_NO_DRIVER.getId();
				break;
			case SECURE_PIN_NOT_USED_BY_DRIVERS:
				this.type = MarkerType.MARKER_SECURE_PIN_NOT_USED_BY_DRIVERS.getId();
				break;
			case SECURE_PIN_IS_MODIFIED:
				this.type = MarkerType.MARKER_SECURE_PIN_IS_MODIFIED.getId();
				break;
			case REF_PIN:
				this.type = MarkerType.MARKER_PIN_DANGLING.getId();
				break;
			case FUN_CONFLICT:
				this.type = MarkerType.MARKER_FUN_CONFLICT.getId();
				break;
			default:
				this.type = "";
				break;
		}
		// Severities outside IGNORE..ERROR (inclusive) are stored as ERROR.
		if(severity < SeverityLevel.IGNORE.getValue() || severity > SeverityLevel.ERROR.getValue()) {
			severity = SeverityLevel.ERROR.getValue();
		}
		this.severity = severity;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getType(){
		return type;
	}

	@Override
	public int getSeverity(){
		return severity;
	}

	@Override
	public String getModuleId() {
		return moduleId;
	}
	
	@Override
	public String getPinId() {
		return pinId;
	}
}

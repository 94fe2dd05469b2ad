package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

/**
 * One problem entry. In DisplayInfo, getType returns a MarkerType id, or an empty string when no
 * marker applies.
 */
public interface IDisplayInfo {
	
	public static final String PIN_ID = "pinId";
	/**
	 * Gets the Module id.
	 *
	 * @return the Module id.
	 */
	String getModuleId();
	
	/**
	 * Gets the PinId.
	 *
	 * @return the pin id.
	 */
	String getPinId();
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	String getDescription();
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	String getType();
	
	/**
	 * Gets the severity.
	 *
	 * @return the severity, the value is {@link SeverityLevel}
	 */
	int getSeverity();
}

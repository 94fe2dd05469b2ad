/*
 * Holds localized strings through Eclipse NLS: the static block calls initializeMessages with the
 * bundle name, and NLS fills each public static String field from the properties entry whose key
 * equals the field name. The fields are grouped into pin allocation labels, pin report columns and
 * path validation errors.
 */
package com.velrator.tools.pinconfigurator.international;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.velrator.tools.pinconfigurator.international.messages"; //$NON-NLS-1$

	private Messages() {
	}
	
	static {
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Keys are matched to field names exactly, including case, so renaming a field means renaming
	 * its key in the properties bundle too.
	 */
	public static String pinAllocator_NotAssigned;
	public static String PinAllocator_None;
	
	//PinReport
	public static String PinReport_Name;
	public static String PinReport_Pin;
	public static String PinReport_Function;
	public static String PinReport_DriveCap;
	public static String PinReport_IRQ;
	public static String PinReport_Mode;
	public static String PinReport_OutputType;
	public static String PinReport_Pullup;
	public static String PinReport_PortCap;
	public static String PinReport_SymName;
	public static String PinReport_PinFunction_Comment;
	public static String PinReport_PinNumber_Comment;
	public static String PinReport_Direction;
	public static String PinReport_ReadOnly;
	public static String PinReport_Remarks;
	
	// Path Validator
	public static String ErrorPath_NotAbsolute;
	public static String ErrorPath_InvalidCharacter;
	public static String ErrorPath_InvalidResource;
	public static String ErrorPath_CannotAccessDevice;
}

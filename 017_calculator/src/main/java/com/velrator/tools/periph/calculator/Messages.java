/*
 * Holds the localized UI strings as public static fields. Eclipse NLS fills them when the class
 * loads, from the properties bundle named by BUNDLE_NAME. Each field name must match a key in that
 * bundle.
 */
package com.velrator.tools.periph.calculator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This resolves to the messages properties file in this package; changing it without moving
     * the file leaves the fields without text.
     */
    private static final String BUNDLE_NAME = "com.velrator.tools.periph.calculator.messages"; //$NON-NLS-1$
    public static String PeriphCalc_Input;
    public static String PeriphCalc_InputValueErrors;
    public static String PeriphCalc_Output;
    public static String PeriphCalc_Value;
    public static String PeriphCalc_NotEvaluated;
    public static String PeriphCalc_EvalError;
    public static String PeriphCalc_NoCalculatorSelected;
    public static String PeriphCalc_UnknownVar;
    public static String PeriphCalc_OutputIsNull;
    public static String PeriphCalc_CopyOutputValue;
    public static String PeriphCalc_InsertValue;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}

/*
 * Holds the localized UI strings for the optimization assistant views as public static fields. The
 * Eclipse NLS mechanism fills these fields in once, when the class is first loaded. The static
 * initializer passes the bundle base name and this class to NLS, which reads the matching
 * properties file. NLS then assigns each value to the field whose name equals its key. Other
 * classes, such as the address composite and the symbol dialog, read the fields directly, so a
 * field's name is its key, and renaming one means renaming the key in the properties file as well.
 */
package com.velrator.tools.optimizationassistant.views;

import org.eclipse.osgi.util.NLS;

/**
 * Message class.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved against the class path; NLS looks for
	 * locale-specific variants of this name before falling back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.velrator.tools.optimizationassistant.views.messages"; //$NON-NLS-1$


	/**
	 * The fields must stay public, static and non-final, because NLS assigns them by reflection; a
	 * field with no matching key gets a placeholder message instead of staying null.
	 */
	public static String BarChart_0;
	public static String BarChart_1;
	public static String BarChart_2;

	/**
	 * The numeric suffixes are only part of each key name; they imply no order, and the gaps
	 * between them do not affect lookup.
	 */
	public static String CreateOptimizedConfigurationsDialog_0;
	public static String CreateOptimizedConfigurationsDialog_1;
	public static String CreateOptimizedConfigurationsDialog_2;
	public static String CreateOptimizedConfigurationsDialog_3;
	public static String CreateOptimizedConfigurationsDialog_4;
	public static String CreateOptimizedConfigurationsDialog_5;

	public static String CreateOptimizedConfigurationsDialog_20;
	public static String CreateOptimizedConfigurationsDialog_21;
	public static String CreateOptimizedConfigurationsDialog_22;
	public static String CreateOptimizedConfigurationsDialog_23;
	public static String CreateOptimizedConfigurationsDialog_24;
	public static String CreateOptimizedConfigurationsDialog_25;
	public static String CreateOptimizedConfigurationsDialog_26;
	public static String CreateOptimizedConfigurationsDialog_27;
	public static String CreateOptimizedConfigurationsDialog_28;

	public static String SmartOptimizerView_1;
	public static String SmartOptimizerView_2;
	public static String SmartOptimizerView_3;
	public static String SmartOptimizerView_4;
	public static String SmartOptimizerView_5;
	public static String SmartOptimizerView_6;
	public static String SmartOptimizerView_7;
	public static String SmartOptimizerView_8;
	public static String SmartOptimizerView_9;
	public static String SmartOptimizerView_10;
	public static String SmartOptimizerView_12;
	public static String SmartOptimizerView_13;
	public static String SmartOptimizerView_14;
	public static String SmartOptimizerView_15;
	public static String SmartOptimizerView_18;
	public static String SmartOptimizerView_22;
	public static String SmartOptimizerView_25;
	public static String SmartOptimizerView_30;
	public static String SmartOptimizerView_31;
	public static String SmartOptimizerView_32;
	public static String SmartOptimizerView_33;
	public static String SmartOptimizerView_35;
	public static String SmartOptimizerView_36;
	public static String SmartOptimizerView_37;
	public static String SmartOptimizerView_38;
	public static String SmartOptimizerView_39;
	public static String SmartOptimizerView_40;
	public static String SmartOptimizerView_41;
	public static String SmartOptimizerView_42;
	public static String SmartOptimizerView_43;
	public static String SmartOptimizerView_44;
	public static String SmartOptimizerView_45;

	/**
	 * Label of the button in the address composite that opens the symbol selection dialog.
	 */
	public static String OAAddressComposite_SymbolsButtonLabel;
	
	// Symbol selection dialog
	public static String OASymbolDialog_DialogTitle;

	/**
	 * Filter label and column headings of the symbol table in the symbol selection dialog.
	 */
	public static String OASymbolDialog_FilterLabel;
	public static String OASymbolDialog_SymbolColumnHeader;
	public static String OASymbolDialog_AddressColumnHeader;
	
	// Time measurement setting dialog
	public static String TimeMeasurementSettingDialog_DialogTitle;
	public static String TimeMeasurementSettingDialog_EnableFeatureCheckboxLabel;
	public static String TimeMeasurementSettingDialog_StartAddressLabel;
	public static String TimeMeasurementSettingDialog_EndAddressLabel;
	public static String TimeMeasurementSettingDialog_FunctionLabel;
	public static String TimeMeasurementSettingDialog_RadioByFunctionLabel;
	public static String TimeMeasurementSettingDialog_RadioByAddressLabel;
	public static String TimeMeasurementSettingDialog_MessageEmptyFunction;
	public static String TimeMeasurementSettingDialog_MessageEmptyAddress;
	public static String TimeMeasurementSettingDialog_MessageUndefinedFunction;
	public static String TimeMeasurementSettingDialog_MessageInvalidAddressFormat;
	public static String TimeMeasurementSettingDialog_MessageInvalidAddressRange;
	public static String TimeMeasurementSettingDialog_MessageAcceptFunctionOnly;
	public static String TimeMeasurementSettingDialog_MessageAcceptFunctionOrAddressOnly;
	/**
	 * These SmartOptimizerView entries sit among the time measurement settings, but lookup depends
	 * only on the field name, not on where the field is declared.
	 */
	public static String SmartOptimizerView_TimeMeasurementSettingDialogActionText;
	public static String SmartOptimizerView_TimeMeasurementResultLabel;
	public static String SmartOptimizerView_TimeMeasurementResultSpinnerLabel;
	public static String SmartOptimizerView_TimeMeasurementErrorMessage;
	public static String TimeMeasurementSettingDialog_BaseDebugConfigLabel;
	public static String TimeMeasurementSettingDialog_MessageEmptyBaseDebugConfig;
	public static String TimeMeasurementSettingDialog_MessageUndefinedDebugConfig;
	
	public static String ErrorDialogTitle;
	public static String ErrorDialogContent_UndefinedDebugConfig;


	// Smart Optimizer Notify messages
	public static String SmartOptimizerView_DebugConfigNotify;
	
	

	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instantiation, so all access goes through the static fields.
	 */
	private Messages() {}
}

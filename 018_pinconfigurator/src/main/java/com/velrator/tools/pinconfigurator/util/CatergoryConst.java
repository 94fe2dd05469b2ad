/*
 * Holds the string keys that tag pins by status, function category and direction, plus arrays that
 * pair each status and function key with a localized display label from Messages. The key arrays
 * and name arrays are parallel, so index i of one matches index i of the other. The static getters
 * hand out copies of the arrays, so callers never reach the private arrays themselves.
 */
package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

/**
 * A utility class containing array of category name & id
 *
 */
public class CatergoryConst {

	/**
	 * Private so the class is used only through its static members.
	 */
	private CatergoryConst() {
		// Do nothing
	}

	/**
	 * Highlighted is a status key, but it is not in STATUS_CATEGORIES, so getPinStatusCategory
	 * never lists it.
	 */
	public static final String PIN_STATUS_HIGHLIGHTED = "highlightedPin"; //$NON-NLS-1$
	public static final String PIN_STATUS_USEDPIN = "usedPin"; //$NON-NLS-1$
	public static final String PIN_STATUS_WARNING= "warningPin"; //$NON-NLS-1$
	public static final String PIN_STATUS_CONFLICT = "conflictPin"; //$NON-NLS-1$
	public static final String PIN_STATUS_NONEDITABLE = "nonEditable"; //$NON-NLS-1$

	public static final String PIN_FUNCTION_SYSTEM = "systemPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_TIMER = "timerPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_CONNECTIVITY = "connectivityPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_ANALOG = "analogPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_PORT = "portPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_AUDIO = "audioPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_GRAPHICS = "graphicsPin"; //$NON-NLS-1$
	public static final String PIN_FUNCTION_OTHERS = "othersPin"; //$NON-NLS-1$

	/**
	 * Short direction codes, kept apart from IO_CATEGORIES, which is built from the PinDir values
	 * instead.
	 */
	public static final String PIN_DIRECTION_IN = "I"; //$NON-NLS-1$
	public static final String PIN_DIRECTION_OUT = "O"; //$NON-NLS-1$
	public static final String PIN_DIRECTION_INOUT = "IO"; //$NON-NLS-1$

	/**
	 * Order matters: entry i here matches entry i of PIN_CATEGORY_NAMES, and both put graphics
	 * before audio even though the constants are declared the other way round.
	 */
	private static final String[] PIN_CATEGORIES = new String[] {
			PIN_FUNCTION_SYSTEM, PIN_FUNCTION_TIMER, PIN_FUNCTION_CONNECTIVITY,
			PIN_FUNCTION_ANALOG, PIN_FUNCTION_PORT, PIN_FUNCTION_GRAPHICS, PIN_FUNCTION_AUDIO,PIN_FUNCTION_OTHERS };

	private static final String[] IO_CATEGORIES = new String[] {
			PinDir.I.toString(), PinDir.O.toString(),
			PinDir.IO.toString() };


	/**
	 * Parallel to STATUS_CATEGORY_NAME, so used, warning, conflict and read-only line up one to
	 * one.
	 */
	private static final String[] STATUS_CATEGORIES = new String[] {
			PIN_STATUS_USEDPIN,PIN_STATUS_WARNING, PIN_STATUS_CONFLICT, PIN_STATUS_NONEDITABLE };

	private static final String[] STATUS_CATEGORY_NAME = new String[] {
			Messages.PreferencesPage_Pins_In_used,
			Messages.PreferencesPage_Pins_Warning,
			Messages.PreferencesPage_Pins_Conflict,
			Messages.PreferencesPage_Pins_Read_only
			};

	private static final String[] PIN_CATEGORY_NAMES = new String[] {
			Messages.PreferencesPage_Pins_System,
			Messages.PreferencesPage_Pins_Timer,
			Messages.PreferencesPage_Pins_Connectivity,
			Messages.PreferencesPage_Pins_Analog,
			Messages.PreferencesPage_Pins_Port,
			Messages.PreferencesPage_Pins_Graphics,
			Messages.PreferencesPage_Pins_Audio,
			Messages.PreferencesPage_Pins_Others };

	/**
	 * @return PIN_CATEGORIES
	 */
	public static String[] getPinCategory() {
		// Cloning gives the caller a new array, so reordering or overwriting it cannot disturb the
		// shared order.
		return PIN_CATEGORIES.clone();
	}

	/**
	 * @return PIN_CATEGORY_NAMES
	 */
	public static String[] getPinCategoryNames() {
		return PIN_CATEGORY_NAMES.clone();
	}

	/**
	 * @return IO_CATEGORIES
	 */
	public static String[] getIOCategoryNames() {
		return IO_CATEGORIES.clone();
	}

	public static String[] getPinStatusCategory() {
		return STATUS_CATEGORIES.clone();
	}

	public static String[] getPinStatusCategoryNames() {
		return STATUS_CATEGORY_NAME.clone();
	}
}

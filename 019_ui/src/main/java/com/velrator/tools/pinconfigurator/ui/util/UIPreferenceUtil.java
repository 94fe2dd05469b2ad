package com.velrator.tools.pinconfigurator.ui.util;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import javafx.scene.paint.Color;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A utility class of preference store for UI plug-in.
 */
public class UIPreferenceUtil {

	/**
	 * An instance of preference store for UI plug-in.
	 */
	private static IPreferenceStore preferenceStore = null;

	/**
	 * Categories of pin.
	 */
	private static final String[] PIN_CATEGORIES = { "systemPin", "timerPin", //$NON-NLS-1$ //$NON-NLS-2$
			"connectivityPin", "analogPin", "portPin", "graphicsPin", "audioPin", "othersPin" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$

	/**
	 * Built from PinDir's toString values, so the entries follow that enum's string form.
	 */
	private static final String[] IO_CATEGORIES = { PinDir.I.toString(), PinDir.O.toString(),
			PinDir.IO.toString() };

	/**
	 * Category of pin status.
	 */
	private static final String[] STATUS_CATEGORIES = { "usedPin", "warningPin", "conflictPin", "nonEditable" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Display names in the same order as STATUS_CATEGORIES: index i names status key i.
	 */
	private static final String[] STATUS_CATEGORY_NAME = {
			Messages.PreferencesPage_Pins_In_used,
			Messages.PreferencesPage_Pins_Warning,
			Messages.PreferencesPage_Pins_Conflict,
			Messages.PreferencesPage_Pins_Read_only, };

	/**
	 * Display names in the same order as PIN_CATEGORIES; keep both arrays aligned when adding a
	 * category.
	 */
	private static final String[] PIN_CATEGORY_NAMES = { Messages.PreferencesPage_Pins_System,
			Messages.PreferencesPage_Pins_Timer, Messages.PreferencesPage_Pins_Connectivity,
			Messages.PreferencesPage_Pins_Analog, Messages.PreferencesPage_Pins_Port,
			Messages.PreferencesPage_Pins_Graphics, Messages.PreferencesPage_Pins_Audio,
			Messages.PreferencesPage_Pins_Others, };

	/**
	 * Static helpers only; no instances.
	 */
	private UIPreferenceUtil() {
		super();
	}

	/**
	 * Convert string to color.
	 * 
	 * @param colorString String value of a color represents. The format of given
	 *            string is red,green,blue, e.g. 255,255,255
	 * @return instance of a color
	 */
	public static Color stringToColor(final String colorString) {

		Color result = null;

		// Null or empty input gives null rather than a color.
		if (colorString != null && !colorString.isEmpty()) {
			String[] strings = colorString.split(","); //$NON-NLS-1$

			// Anything other than exactly three parts, e.g. "255,255" or "1,2,3,4", gives null.
			if (strings.length != 3) {
				return null;
			}

			// Non-numeric or space-padded parts such as " 255" throw NumberFormatException.
			int r = Integer.parseInt(strings[0]);
			int g = Integer.parseInt(strings[1]);
			int b = Integer.parseInt(strings[2]);

			// Each part must be 0 to 255, else Color.rgb throws; alpha is always fully opaque.
			result = Color.rgb(r, g, b, 1.0);
		}

		return result;

	}

	/**
	 * Get color of pin from category setting.
	 * 
	 * @param category category setting
	 * @return javafx.scene.paint.Color
	 */
	public static Color getColor(final CategorySetting category) {
		String colorString = getColorID(category);

		return getColor(colorString);
	}

	/**
	 * Get color of pin from category name.
	 * 
	 * @param categoryName category name
	 * @return javafx.scene.paint.Color
	 */
	public static Color getColor(final String categoryName) {
		// A missing key yields the default "0,0,0", which is black. This qualifier must equal the
		// bundle symbolic name used by getPreferenceStore for both to read the same node.
		final String colorString = Platform.getPreferencesService().getString("com.velrator.tools.pinconfigurator.ui", //$NON-NLS-1$
				categoryName, "0,0,0", null); //$NON-NLS-1$

		if (colorString != null && !colorString.isEmpty()) {
			return stringToColor(colorString);
		}

		return null;
	}

	/**
	 * Get color of pin from category setting.
	 * 
	 * @param category category setting
	 * @return org.eclipse.swt.graphics.Color
	 */
	public static org.eclipse.swt.graphics.Color getSWTColor(final CategorySetting category) {
		final String colorString = getColorID(category);

		return getSWTColor(colorString);
	}

	/**
	 * Get color of pin from category setting.
	 * 
	 * @param categoryName category name
	 * @return org.eclipse.swt.graphics.Color
	 */
	public static org.eclipse.swt.graphics.Color getSWTColor(final String categoryName) {
		Color color = getColor(categoryName);

		if (color == null) {
			return null;
		}

		// SWT's float constructor takes HSB values. JavaFX gives hue in 0 to 360 and saturation
		// and brightness in 0 to 1, the ranges SWT expects.
		RGB rgb = new RGB((float) color.getHue(), (float) color.getSaturation(), (float) color.getBrightness());

		// The color is cached by SWTResourceManager, so callers must not dispose it.
		return SWTResourceManager.getColor(rgb);
	}

	/**
	 * Get preference store of this plug-in.
	 * 
	 * @return an instance of PreferenceStore.
	 */
	public static IPreferenceStore getPreferenceStore() {

		// Created on the first call and reused afterwards.
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PinConfiguratorUIUtil
					.getBundleContext().getBundle().getSymbolicName());
		}

		return preferenceStore;
	}

	/**
	 * Get categories of pin.
	 * 
	 * @return category array of pin
	 */
	public static String[] getPinCategory() {
		// A copy is returned so callers cannot alter the shared array.
		return PIN_CATEGORIES.clone();
	}

	/**
	 * Get categories of pin.
	 * 
	 * @return category array of pin
	 */
	public static String[] getPinCategoryNames() {
		return PIN_CATEGORY_NAMES.clone();
	}

	/**
	 * Get categories of I/O.
	 * 
	 * @return I/O category array of pin
	 */
	public static String[] getIOCategoryNames() {
		return IO_CATEGORIES.clone();
	}

	/**
	 * Get category of pin's status.
	 * 
	 * @return status category array of pin
	 */
	public static String[] getPinStatusCategory() {
		return STATUS_CATEGORIES.clone();
	}

	/**
	 * Get category of pin's status.
	 * 
	 * @return status category array of pin
	 */
	public static String[] getPinStatusCategoryNames() {
		return STATUS_CATEGORY_NAME.clone();
	}

	/**
	 * Get category ID from pin's category setting.
	 * 
	 * @param category Category setting of pin
	 * @return category ID of pin
	 */
	private static String getColorID(final CategorySetting category) {
		String result = null;
		final CategorySetting[] categories = CategorySetting.values();
		// Matches by position: the CategorySetting constant at index i maps to PIN_CATEGORIES[i],
		// so the enum order and this array must stay aligned. Math.min keeps the index in range; a
		// constant with no match returns null.
		final int categoriesCount = Math.min(categories.length, PIN_CATEGORIES.length);

		for (int i = 0; i < categoriesCount; i++) {
			if (category == categories[i]) {
				result = PIN_CATEGORIES[i];
				break;
			}
		}

		return result;
	}
}

/*
 * Registers fallback values in the plug-in's preference store. The store returns them for keys
 * with no saved value, and the page shows them on restore-defaults. The page also reads the MAX
 * bounds here to limit its integer fields.
 */
package com.velrator.tools.smartbrowser.preferences;

import com.velrator.tools.smartbrowser.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SBPreferenceInitializer extends AbstractPreferenceInitializer {
	
	/* Default TimeoutValue.(unit:sec) */
	private static int DEFAULT_TIMEOUT_VALUE = 180;
	/* Max TimeoutValue.(unit:sec) */
	protected static int MAX_TIMEOUT_VALUE = 3600;
	
	/**
	 * The page accepts save periods from 1 to MAX_SAVE_PERIOD_VALUE and limits typing to three
	 * characters, the length of "365".
	 */
	public static final int DEFAULT_SAVE_PERIOD_VALUE = 15;
	public static final int MAX_SAVE_PERIOD_VALUE = 365;

	public SBPreferenceInitializer() {
		super();
	}

	@Override
	public void initializeDefaultPreferences() {
		
		// setDefault only registers fallbacks, so values a user has already saved stay as they
		// are.
		IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
		
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_REGION, "");
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_AUTOREFRESH, SBPreferenceConstants.AUTOREFRESH_DATA_EVERYDAY);
		
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_MYRENESAS_SHOWDLG, false);
		
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_HTTPCONNECT_TIMEOUT,DEFAULT_TIMEOUT_VALUE);
		
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_NEWS_POLLING, true);
		
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD, DEFAULT_SAVE_PERIOD_VALUE);
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_RENESASNEWS, true);
		preferences.setDefault(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_COMMUNITYNEWS, true);
	}

}

/*
 * Keys under which the plug-in's settings live in its preference store, plus the three stored
 * values of the auto-refresh schedule. SBPreferenceInitializer registers defaults under these keys
 * and SBPreferencePage reads and writes the same keys. Renaming a key string leaves any value
 * already saved under the old string unread.
 */
package com.velrator.tools.smartbrowser.preferences;

public class SBPreferenceConstants {
	
	public static final String KEY_SETTING_REGION = "Setting.Region";
	public static final String KEY_SETTING_AUTOREFRESH = "Setting.AutoRefreshSchedule"; 
	/**
	 * The schedule is stored as one of these three strings. The page maps each to a radio button
	 * and shows any other stored string as EVERY_DAY.
	 */
	public static final String AUTOREFRESH_DATA_AWEEK = "ONCE_A_WEEK";
	public static final String AUTOREFRESH_DATA_EVERYDAY = "EVERY_DAY"; 
	public static final String AUTOREFRESH_DATA_NONE = "NONE";
	
	public static final String KEY_SETTING_MYRENESAS_SHOWDLG = "Setting.MyVelrator.ShowDlg";

	public static final String KEY_SETTING_HTTPCONNECT_TIMEOUT = "Setting.HttpConnect.Timeout";
	
	public static final String KEY_SETTING_NEWS_POLLING = "Setting.NewsPolling";

	public static final String KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD = "Setting.Notifications.SavePeriod";
    public static final String KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_RENESASNEWS = "Setting.Notifications.AvailableCategories.VelratorNews";
    public static final String KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_COMMUNITYNEWS = "Setting.Notifications.AvailableCategories.CommunityNews";
    
	public static final String KEY_SETTING_INSTALLATION_DAY = "Setting.Installation.Day";
	
	public static final String KEY_SETTING_FEEDBACK_POPUP_OPENED = "Setting.FeedbackPopup.Opened";
	
	public static final String KEY_SETTING_PRODUCT_ID = "Setting.Product.Id";
	public static final String KEY_SETTING_PRODUCT_VERSION = "Setting.Product.Version";
}

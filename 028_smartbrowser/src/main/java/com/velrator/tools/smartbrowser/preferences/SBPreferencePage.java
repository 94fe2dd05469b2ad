/*
 * Builds the plug-in's preference page from SWT widgets and copies values between those widgets
 * and the preference store by hand, not through field-editor load and store. createContents builds
 * every widget, then fills it from stored values. performDefaults fills the same widgets from the
 * registered defaults, and performOk writes each widget back under its key. Private getter and
 * setter pairs translate between stored strings and widget state for the region combo, the
 * schedule radio buttons and the timeout field. The two integer editors share one rule that
 * decides whether the page is valid.
 */
package com.velrator.tools.smartbrowser.preferences;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.internal.notification.NotificationManager;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class SBPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public static final String ID = "com.velrator.tools.smartbrowser.preferences.SBPreferencePage";
	/**
	 * Page id passed to PreferencesUtil.createPreferenceDialogOn from the link's selection
	 * listener.
	 */
	private static final String MY_VELRATOR_PAGE_ID = "com.velrator.myrenesas.preference.page";

	private static final String STRING_TITLE_PREFERENCE = Messages.preferences_SBPreferencePage_STRING_TITLE_PREFERENCE;
	private static final String STRING_MESSAGE_PREFERENCE = Messages.preferences_SBPreferencePage_STRING_MESSAGE_PREFERENCE ;

	private static final String STRING_GROUP_REGION = Messages.preferences_SBPreferencePage_STRING_GROUP_REGION;

	private static final String STRING_GROUP_AUTOREFRESH = Messages.preferences_SBPreferencePage_STRING_GROUP_AUTOREFRESH;
	private static final String STRING_RBUTTON_AWEEK = Messages.preferences_SBPreferencePage_STRING_RBUTTON_AWEEK;
	private static final String STRING_RBUTTON_EVERYDAY = Messages.preferences_SBPreferencePage_STRING_RBUTTON_EVERYDAY;
	private static final String STRING_RBUTTON_NONE = Messages.preferences_SBPreferencePage_STRING_RBUTTON_NONE;
	
	private static final String STRING_GROUP_MYRENESAS = Messages.preferences_SBPreferencePage_STRING_GROUP_MYRENESAS;
	
	private static final String STRING_GROUP_HTTPCONNECTION = Messages.preferences_SBPreferencePage_STRING_GROUP_HTTPCONNECTION;
	private static final String STRING_LABEL_TIMEOUT = Messages.preferences_SBPreferencePage_STRING_LABEL_TIMEOUT; 
	
	private static final String STRING_GROUP_NEWS_POLLING = Messages.preferences_SBPreferencePage_STRING_GROUP_NEWS_POLLING;
	private static final String STRING_CBUTTON_NEWS_POLLING = Messages.preferences_SBPreferencePage_STRING_CBUTTON_NEWS_POLLING;
	
	/**
	 * Column count of the HTTP group: one column for the timeout editor's label and one for its
	 * text box.
	 */
	private static final int HORIZONTAL_SPAN = 2;

	// widgets
	private Combo comboRegions;

	private Button rbuttonAWeek;
	private Button rbuttonEveryDay;
	private Button rbuttonNone;
	
	private IntegerFieldEditor ifeTimeout;

	private Button cbuttonPolling;
	
	// notifications settings
	private IntegerFieldEditor messageSavingPeriodField;
	
	private Button velratorNewsCheckbox;
	
	private Button communityNewsCheckbox;


	public SBPreferencePage() {
		
		super();
		setTitle(STRING_TITLE_PREFERENCE);
		setMessage(STRING_MESSAGE_PREFERENCE);
		// Makes getPreferenceStore return the plug-in store that SBPreferenceInitializer fills
		// with defaults.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Nothing here needs the workbench; all setup happens in the constructor and createContents.
	 */
	@Override
	public void init(IWorkbench workbench) {
		
	}

	/**
	 * Every widget must exist before the load-settings steps at the end, because each setter
	 * writes straight into them. The returned composite becomes the page's control.
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		IPreferenceStore preferenceStore = getPreferenceStore();

		// create page contents
		Composite page = new Composite(parent, SWT.NONE);
		// One column, so the groups stack vertically and each fills the page width.
		page.setLayout(new GridLayout(1, false));

		/**** create Region group ****/
		Group groupRegion = new Group(page, SWT.SHADOW_NONE);
		groupRegion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupRegion.setText(STRING_GROUP_REGION);
		groupRegion.setLayout(new GridLayout(1, false));

		// Region combo
		comboRegions = new Combo(groupRegion, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comboRegions.setLayoutData(gd);

		// add combo items
		for (int i = 0; i < RegionManager.getRegionSize(); i++) {
			// Combo positions follow RegionManager order, so a combo index can be passed to
			// RegionManager.getRegionType and compared with getRegionIndex without conversion.
			Region region = RegionManager.getRegionData(i);
			String regionName = region.getRegionName();
			comboRegions.add(regionName);
		}

		
		/**** create AutoRefresh group ****/
		Group groupAutoRefresh = new Group(page, SWT.SHADOW_NONE);
		groupAutoRefresh.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupAutoRefresh.setText(STRING_GROUP_AUTOREFRESH);
		groupAutoRefresh.setLayout(new GridLayout(1, false));

		// AWeek radio button
		rbuttonAWeek = new Button(groupAutoRefresh, SWT.RADIO);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		rbuttonAWeek.setLayoutData(gd1);
		rbuttonAWeek.setText(STRING_RBUTTON_AWEEK);

		// EveryDay radio button
		rbuttonEveryDay = new Button(groupAutoRefresh, SWT.RADIO);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		rbuttonEveryDay.setLayoutData(gd2);
		rbuttonEveryDay.setText(STRING_RBUTTON_EVERYDAY);

		// None radio button
		rbuttonNone = new Button(groupAutoRefresh, SWT.RADIO);
		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		rbuttonNone.setLayoutData(gd3);
		rbuttonNone.setText(STRING_RBUTTON_NONE);
		
		/**** create MyVelrator group ****/
		Group groupMyVelrator = new Group(page, SWT.SHADOW_NONE);
		groupMyVelrator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupMyVelrator.setText(STRING_GROUP_MYRENESAS);
		groupMyVelrator.setLayout(new GridLayout(1, false));
		
		// Link
		final Link myVelratorLink = new Link(groupMyVelrator, SWT.SHADOW_NONE);
		myVelratorLink.setText(Messages.preferences_SBPreferencePage_STRING_LINK_MYRENESAS);
		myVelratorLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		myVelratorLink.addSelectionListener(new SelectionAdapter(){
			
			public void widgetSelected(SelectionEvent e) {
				// Click Link >> display preference dialog of MyVelrator Plugin 
				PreferencesUtil.createPreferenceDialogOn(getShell(), MY_VELRATOR_PAGE_ID, null, null);
			}
			
		});
		

		/**** create HttpConnection group ****/
		Group groupHttpConnection = new Group(page, SWT.SHADOW_NONE);
		groupHttpConnection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupHttpConnection.setText(STRING_GROUP_HTTPCONNECTION);		
		groupHttpConnection.setLayout(new GridLayout(HORIZONTAL_SPAN, false));
		
		// gd4 replaces the layout data set three lines up; it fills the row and takes spare width.
		GridData gd4 = new GridData();
		gd4.horizontalAlignment = SWT.FILL;
		gd4.grabExcessHorizontalSpace = true;
		groupHttpConnection.setLayoutData(gd4);

		//Timeout field editor
		ifeTimeout = new IntegerFieldEditor(SBPreferenceConstants.KEY_SETTING_HTTPCONNECT_TIMEOUT,STRING_LABEL_TIMEOUT,groupHttpConnection);
		// setPage lets the editor show its validation error message on this page.
		ifeTimeout.setPage(this);
		// Accepts 0 to 3600. The text limit is the length of "3600", four characters, so longer
		// input cannot be typed.
		ifeTimeout.setValidRange(0, SBPreferenceInitializer.MAX_TIMEOUT_VALUE);
		ifeTimeout.setTextLimit(Integer.toString(SBPreferenceInitializer.MAX_TIMEOUT_VALUE).length());
		// Validation runs on each keystroke, so IS_VALID events reach the listener below while the
		// user types.
		ifeTimeout.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE );
		// The page is valid only while both integer editors are valid. The null check covers the
		// time before the save-period editor is created further down in this method.
		ifeTimeout.setPropertyChangeListener(new IPropertyChangeListener() {	
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(ifeTimeout.isValid()
							&& (messageSavingPeriodField == null || messageSavingPeriodField.isValid()));
				}
			}
		});


		/**** create News polling group ****/
		Group pollingRegion = new Group(page, SWT.SHADOW_NONE);
		pollingRegion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pollingRegion.setText(STRING_GROUP_NEWS_POLLING);
		pollingRegion.setLayout(new GridLayout(1, false));

		// Polling check button
		cbuttonPolling = new Button(pollingRegion, SWT.CHECK);
		cbuttonPolling.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cbuttonPolling.setText(STRING_CBUTTON_NEWS_POLLING);
		
		
		// Notification settings: the save-period editor, then a bordered white box holding the
		// category checkboxes.
		Group notificationsSettingGroup = new Group(page, SWT.SHADOW_NONE);
		notificationsSettingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		notificationsSettingGroup.setLayout(new GridLayout(1, false));
		notificationsSettingGroup.setText(Messages.preferences_SBPreferencePage_STRING_GROUP_NOTIFICATIONSSETTING);
		
		messageSavingPeriodField = new IntegerFieldEditor(
				SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD,
				Messages.preferences_SBPreferencePage_STRING_LABEL_SAVINGPERIOD, notificationsSettingGroup);
		messageSavingPeriodField.setPage(this);
		// Accepts 1 to MAX_SAVE_PERIOD_VALUE; the three-character limit matches "365".
		messageSavingPeriodField.setValidRange(1, SBPreferenceInitializer.MAX_SAVE_PERIOD_VALUE);
		messageSavingPeriodField.setTextLimit(Integer.toString(
				SBPreferenceInitializer.MAX_SAVE_PERIOD_VALUE).length());
		messageSavingPeriodField.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
		// Mirrors the timeout listener, so a change in either editor re-checks both. ifeTimeout
		// already exists by this point, so this listener has no null check.
		messageSavingPeriodField.setPropertyChangeListener(new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(messageSavingPeriodField.isValid() && ifeTimeout.isValid());
				}
			}
		});
		
		Label availableCategoriesLabel = new Label(notificationsSettingGroup, SWT.SHADOW_NONE);
		// Spans two columns to line up with the label-and-text pair of the save-period editor
		// above.
		availableCategoriesLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		availableCategoriesLabel.setText(Messages.preferences_SBPreferencePage_STRING_LABEL_AVAILABLECATEGORIES);
		
		Composite availableCategoriesComposite = new Composite(notificationsSettingGroup, SWT.BORDER);
		availableCategoriesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		availableCategoriesComposite.setLayout(new GridLayout(1, false));
		// The box and both checkboxes get the same white background, so the checkboxes blend into
		// the box.
		availableCategoriesComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		velratorNewsCheckbox = new Button(availableCategoriesComposite, SWT.CHECK);
		velratorNewsCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		velratorNewsCheckbox.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// The text is whatever name NotificationManager returns for this category id. The checked
		// state is kept under the matching AVAILABLE_CATEGORIES key.
		velratorNewsCheckbox.setText(NotificationManager.getInstance().getCategoryName(
				"com.velrator.tools.smartbrowser.category.renesasnews"));
		
		communityNewsCheckbox = new Button(availableCategoriesComposite, SWT.CHECK);
		communityNewsCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		communityNewsCheckbox.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		communityNewsCheckbox.setText(NotificationManager.getInstance().getCategoryName(
				"com.velrator.tools.smartbrowser.category.communitynews"));

		// load settings
		String selectedRegionType = preferenceStore.getString(SBPreferenceConstants.KEY_SETTING_REGION);
		// getString returns the registered default when nothing is saved, so a first run shows the
		// values from SBPreferenceInitializer.
		setSelectedRegionType(selectedRegionType);
		String selectedAutoRefreshSchedule = preferenceStore.getString(SBPreferenceConstants.KEY_SETTING_AUTOREFRESH);
		setSelectedAutoRefresh(selectedAutoRefreshSchedule);
		int selectedTimeout = preferenceStore.getInt(SBPreferenceConstants.KEY_SETTING_HTTPCONNECT_TIMEOUT);
		setSelectedTimeout(selectedTimeout);
		cbuttonPolling.setSelection(preferenceStore.getBoolean(SBPreferenceConstants.KEY_SETTING_NEWS_POLLING));
		
		// The editor holds text, so the stored int is converted to decimal text before it is
		// shown.
		messageSavingPeriodField.setStringValue(Integer.toString(
				preferenceStore.getInt(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD)));
		velratorNewsCheckbox.setSelection(preferenceStore.getBoolean(
				SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_RENESASNEWS));
		communityNewsCheckbox.setSelection(preferenceStore.getBoolean(
				SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_COMMUNITYNEWS));

		return page;
	}


	/**
	 * Writes every widget back to the store under its key and always returns true, letting the
	 * dialog close. The integer editors are read with getIntValue, which parses their current
	 * text.
	 */
	@Override
	public boolean performOk() {
		
		// get UI data
		IPreferenceStore preferenceStore = getPreferenceStore();
		// Stores the region type for the selected combo entry, or an empty string when
		// RegionManager gives none.
		String selectedRegionType = getSelectedRegionType();
		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_REGION, selectedRegionType);

		String selectedAutoRefreshSchedule = getSelectedAutoRefresh();
		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_AUTOREFRESH, selectedAutoRefreshSchedule);

		int selectedTimeout = getSelectedTimeout();
		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_HTTPCONNECT_TIMEOUT,selectedTimeout);

		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_NEWS_POLLING, cbuttonPolling.getSelection());

		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD, 
				messageSavingPeriodField.getIntValue());
		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_RENESASNEWS,
				velratorNewsCheckbox.getSelection());
		preferenceStore.setValue(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_COMMUNITYNEWS, 
				communityNewsCheckbox.getSelection());

		return true;
	}

	/**
	 * Resets only the widgets to the defaults registered by SBPreferenceInitializer. Nothing
	 * reaches the store until performOk, so saved values survive if the user cancels after
	 * restoring defaults.
	 */
	@Override
	protected void performDefaults() {

		// handle restore defaults button pressed
		IPreferenceStore preferenceStore = getPreferenceStore();

		String selectedRegionType = preferenceStore.getDefaultString(SBPreferenceConstants.KEY_SETTING_REGION);
		setSelectedRegionType(selectedRegionType);

		String selectedAutoRefreshSchedule = preferenceStore.getDefaultString(SBPreferenceConstants.KEY_SETTING_AUTOREFRESH);
		setSelectedAutoRefresh(selectedAutoRefreshSchedule);
		
		// With the initializer's defaults, this puts 180 in the timeout field and, below, 15 in
		// the save-period field.
		int selectedTimeout = preferenceStore.getDefaultInt(SBPreferenceConstants.KEY_SETTING_HTTPCONNECT_TIMEOUT);
		setSelectedTimeout(selectedTimeout);

		cbuttonPolling.setSelection(preferenceStore.getDefaultBoolean(SBPreferenceConstants.KEY_SETTING_NEWS_POLLING));
		
		messageSavingPeriodField.setStringValue(Integer.toString(
				preferenceStore.getDefaultInt(SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_SAVE_PERIOD)));
		
		velratorNewsCheckbox.setSelection(preferenceStore.getDefaultBoolean(
				SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_RENESASNEWS));
		communityNewsCheckbox.setSelection(preferenceStore.getDefaultBoolean(
				SBPreferenceConstants.KEY_SETTING_NOTIFICATIONS_AVAILABLE_CATEGORIES_COMMUNITYNEWS));
	}


	/**
	 * Translates the combo selection to a stored region type. getSelectionIndex gives -1 when
	 * nothing is selected, and a null from RegionManager becomes an empty string, so this getter
	 * never hands null to setValue.
	 */
	private String getSelectedRegionType() {

		// get selected index from widget
		int selectedRegionIndex = comboRegions.getSelectionIndex();

		// get regionType from index
		String selectedRegionType = RegionManager.getRegionType(selectedRegionIndex);

		// avoid null
		if (selectedRegionType == null) {
			selectedRegionType = "";
		}

		return selectedRegionType;
	}

	/**
	 * Selects the combo entry for a stored type. SWT ignores an index outside the combo's range,
	 * leaving the current selection unchanged.
	 */
	private void setSelectedRegionType(String selectedRegionType) {

		// get index
		int selectedRegionIndex = RegionManager.getRegionIndex(selectedRegionType);

		// set selected index to widget
		comboRegions.select(selectedRegionIndex);
	}

	/**
	 * Maps the radio buttons to a schedule string. EVERY_DAY is the starting value, so it is also
	 * returned when no button is selected.
	 */
	private String getSelectedAutoRefresh() {

		String selectedAutoRefresh = SBPreferenceConstants.AUTOREFRESH_DATA_EVERYDAY;

		if (rbuttonAWeek.getSelection()) {
			selectedAutoRefresh = SBPreferenceConstants.AUTOREFRESH_DATA_AWEEK;
		}
		else if (rbuttonEveryDay.getSelection()) {
			selectedAutoRefresh = SBPreferenceConstants.AUTOREFRESH_DATA_EVERYDAY;
		}
		else if (rbuttonNone.getSelection()) {
			selectedAutoRefresh = SBPreferenceConstants.AUTOREFRESH_DATA_NONE;
		}

		return selectedAutoRefresh;
	}

	/**
	 * All three buttons are cleared first because selecting one radio button from code does not
	 * deselect its siblings. Any unknown value, including null, selects Every Day, the same as the
	 * initializer default.
	 */
	private void setSelectedAutoRefresh(String selectedAutoRefresh) {

		rbuttonAWeek.setSelection(false);
		rbuttonEveryDay.setSelection(false);
		rbuttonNone.setSelection(false);

		if (SBPreferenceConstants.AUTOREFRESH_DATA_AWEEK.equals(selectedAutoRefresh)) {
			rbuttonAWeek.setSelection(true);
		}
		else if (SBPreferenceConstants.AUTOREFRESH_DATA_EVERYDAY.equals(selectedAutoRefresh)) {
			rbuttonEveryDay.setSelection(true);
		}
		else if (SBPreferenceConstants.AUTOREFRESH_DATA_NONE.equals(selectedAutoRefresh)) {
			rbuttonNone.setSelection(true);
		}
		else {
			rbuttonEveryDay.setSelection(true);
		}
	}
	
	/**
	 * Parses the field's current text; IntegerFieldEditor.getIntValue throws NumberFormatException
	 * on non-numeric text.
	 */
	private int getSelectedTimeout() {
		
		int timeout = ifeTimeout.getIntValue();
		
		return timeout;
	}

	/**
	 * Radix 10 writes plain decimal, so 180 becomes the text "180".
	 */
	private void setSelectedTimeout(int timeout) {
		
		ifeTimeout.setStringValue(Integer.toString(timeout ,10));
	}

}

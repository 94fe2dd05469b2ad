/*
 * Modal settings dialog that edits the shared TimeMeasurementSettings singleton. createDialogArea
 * builds a checkbox that turns the feature on, a combo of base debug configurations, and two radio
 * buttons that choose between one function field and a start/end address pair. controlUpdate then
 * loads the singleton's current values into those widgets, and setEnabledFeature keeps each
 * field's enabled state in step with the checkbox and the chosen radio. On OK, okPressed runs
 * validateInputData only when the feature is checked. A failure shows a red message and keeps the
 * dialog open; otherwise the values are written back and the dialog closes.
 */
package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.controllers.AddressResolvedUtility;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementSettings;

import java.math.BigInteger;
import java.util.List;

import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TimeMeasurementSettingDialog extends Dialog {
	
	/**
	 * Longest hex address text accepted, counting the 0x prefix, so up to eight hex digits pass:
	 * 0x12345678 has length 10 and is accepted, while 0x123456789 has length 11 and is rejected.
	 */
	private final int ADDRESS_MAXIMUM_LENGTH = 10;
	private Button btnEnableTimeMeasurement;
	private Label lblStartAddress;
	private Label lblEndAddress;
	private Label lblFunction;
	private OAAddressComposite adrStartAddress;
	private OAAddressComposite adrEndAddress;
	private OAAddressComposite adrFunction;
	
	private Button btnByFunction;
	private Button btnByAddress;
	private Label lblerrorMessage;
	private CCombo cbBaseDebugConfig;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public TimeMeasurementSettingDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle());
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TimeMeasurementSettingDialog_DialogTitle);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The dialog area gets a FillLayout so the scrolled composite fills it; every row below is
		// stacked in the one-column grid of contentsComposite.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout());

		final ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		final Composite contentsComposite = new Composite(scrolledComposite, SWT.NONE);
		contentsComposite.setLayout(new GridLayout(1, false));

		scrolledComposite.setContent(contentsComposite);
		scrolledComposite.setSize(contentsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// The error label sits at the top and stays hidden until showErrorMessage sets its text
		// and shows it; okPressed hides it again once validation passes.
		lblerrorMessage = new Label(contentsComposite, SWT.SHADOW_IN);
		lblerrorMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblerrorMessage.setText("Set text here");
		lblerrorMessage.setForeground(lblerrorMessage.getDisplay().getSystemColor(SWT.COLOR_RED));
		lblerrorMessage.pack();
		lblerrorMessage.setVisible(false);
		
		Composite featureEnableComposite = new Composite(contentsComposite, SWT.NONE);
		featureEnableComposite.setLayout(new GridLayout(1, false));
		btnEnableTimeMeasurement = new Button(featureEnableComposite, SWT.CHECK);				
		btnEnableTimeMeasurement.setText(Messages.TimeMeasurementSettingDialog_EnableFeatureCheckboxLabel);
		btnEnableTimeMeasurement.pack();
		btnEnableTimeMeasurement.setSelection(false);
		// Toggling the checkbox re-runs setEnabledFeature, which enables or disables the inputs
		// below to match the new state.
		btnEnableTimeMeasurement.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isSelected = btnEnableTimeMeasurement.getSelection();
				setEnabledFeature(isSelected);				
			}			
		});

		Composite baseDebugConfigComposite = new Composite(contentsComposite, SWT.NONE);
		baseDebugConfigComposite.setLayout(new GridLayout(3, false));
		// An empty label takes the first of the three grid cells, ahead of the caption and the
		// combo.
		new Label(baseDebugConfigComposite, SWT.NONE);
		Label lblBaseDebugConfig = new Label(baseDebugConfigComposite, SWT.NONE);
		lblBaseDebugConfig.setText(Messages.TimeMeasurementSettingDialog_BaseDebugConfigLabel);
		cbBaseDebugConfig = new CCombo(baseDebugConfigComposite, SWT.BORDER);
		GridData gd_cbBaseDebugConfig = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cbBaseDebugConfig.widthHint = 170;
		cbBaseDebugConfig.setLayoutData(gd_cbBaseDebugConfig);
		// Items are the debug configuration names from the settings singleton. The combo is not
		// read-only, so typed text is possible, and validateInputData checks it against the same
		// configuration set.
		cbBaseDebugConfig.setItems(TimeMeasurementSettings.getInstance().getProjectDebugConfigs().toArray(new String[0]));
		
		Composite byFunctionComposite = new Composite(contentsComposite, SWT.NONE);
		byFunctionComposite.setLayout(new GridLayout(2, false));		
		new Label(byFunctionComposite, SWT.NONE);
		btnByFunction = new Button(byFunctionComposite, SWT.RADIO);
		btnByFunction.setText(Messages.TimeMeasurementSettingDialog_RadioByFunctionLabel);
		// These defaults select by-function and disable both radios; controlUpdate replaces the
		// selection and enabled state from the stored settings before the dialog is shown.
		btnByFunction.setSelection(true);
		btnByFunction.setEnabled(false);
		btnByFunction.addSelectionListener(new SelectionAdapter() {
						
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The radios have different parent composites, so SWT does not group them. Each
				// handler sets both selections by hand to keep exactly one chosen, then refreshes
				// which fields are enabled.
				btnByFunction.setSelection(true);
				btnByAddress.setSelection(false);
				boolean isSelected = btnEnableTimeMeasurement.getSelection();
				setEnabledFeature(isSelected);
			}
		});
		
		Composite functionComposite = new Composite(contentsComposite, SWT.NONE);
		functionComposite.setLayout(new FormLayout());
		GridData gd_functionComposite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_functionComposite.widthHint = 303;
		functionComposite.setLayoutData(gd_functionComposite);
		
		//Set combo list item
		List<DebugSym> symbolList = TimeMeasurementSettings.getInstance().getSymbolList();
		
		//Create label [Function]
		lblFunction = new Label(functionComposite, SWT.NONE);
		FormData fd_lblFunction = new FormData();
		fd_lblFunction.top = new FormAttachment(0, 9);
		fd_lblFunction.left = new FormAttachment(0, 28);
		lblFunction.setLayoutData(fd_lblFunction);
		lblFunction.setText(Messages.TimeMeasurementSettingDialog_FunctionLabel);
		lblFunction.pack();
		
		//Create function address combo composite
		adrFunction = new OAAddressComposite(functionComposite, SWT.NONE, symbolList, TimeMeasurementSettings.getInstance().getFunctionHistoryList());
		FormData fd_adrFunction = new FormData();
		// The combo's bottom lines up with the label's bottom, and its right edge is pinned at 302
		// pixels, inside the 303-pixel width hint of functionComposite.
		fd_adrFunction.bottom = new FormAttachment(lblFunction, 0, SWT.BOTTOM);
		fd_adrFunction.left = new FormAttachment(lblFunction, 24);
		fd_adrFunction.right = new FormAttachment(0, 302);
		adrFunction.setLayoutData(fd_adrFunction);
		adrFunction.setEnabled(false);		

		
		Composite separateComposite = new Composite(contentsComposite, SWT.NONE);
		separateComposite.setLayout(new GridLayout());		
		
		//Set radio button for select feature type by address
		Composite byAddressComposite = new Composite(contentsComposite, SWT.NONE);
		byAddressComposite.setLayout(new GridLayout(2, false));		
		new Label(byAddressComposite, SWT.NONE);
		btnByAddress = new Button(byAddressComposite, SWT.RADIO);
		btnByAddress.setText(Messages.TimeMeasurementSettingDialog_RadioByAddressLabel);
		btnByAddress.setSelection(false);
		btnByAddress.setEnabled(false);
		btnByAddress.addSelectionListener(new SelectionAdapter() {
						
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnByFunction.setSelection(false);
				btnByAddress.setSelection(true);
				boolean isSelected = btnEnableTimeMeasurement.getSelection();
				setEnabledFeature(isSelected);				
			}
		});
		
		Composite startAddressesComposite = new Composite(contentsComposite, SWT.NONE);
		startAddressesComposite.setLayout(new FormLayout());
		
		//Create label [Start address]
		lblStartAddress = new Label(startAddressesComposite, SWT.NONE);
		FormData fd_lblStartAddress = new FormData();
		fd_lblStartAddress.top = new FormAttachment(0, 9);
		fd_lblStartAddress.left = new FormAttachment(0, 28);
		lblStartAddress.setLayoutData(fd_lblStartAddress);
		lblStartAddress.setText(Messages.TimeMeasurementSettingDialog_StartAddressLabel);
		lblStartAddress.pack();
		
		//Create start address combo composite
		adrStartAddress = new OAAddressComposite(startAddressesComposite, SWT.NONE, symbolList, TimeMeasurementSettings.getInstance().getStartAddressHistoryList());
		// The start and end combos share symbolList, but each one is backed by its own history
		// list from the settings.
		FormData fd_adrStartAddress = new FormData();
		fd_adrStartAddress.left = new FormAttachment(lblStartAddress, 6);
		fd_adrStartAddress.right = new FormAttachment(0, 302);
		fd_adrStartAddress.top = new FormAttachment(0, 5);
		adrStartAddress.setLayoutData(fd_adrStartAddress);
		adrStartAddress.setEnabled(false);

		Composite endAddressesComposite = new Composite(contentsComposite, SWT.NONE);
		endAddressesComposite.setLayout(new FormLayout());
		
		//Create label [End address]
		lblEndAddress = new Label(endAddressesComposite, SWT.NONE);
		FormData fd_lblEndAddress = new FormData();
		fd_lblEndAddress.top = new FormAttachment(0, 9);
		fd_lblEndAddress.left = new FormAttachment(0, 28);
		lblEndAddress.setLayoutData(fd_lblEndAddress);
		lblEndAddress.setText(Messages.TimeMeasurementSettingDialog_EndAddressLabel);
		lblEndAddress.pack();
		
		//Create end address combo composite
		adrEndAddress = new OAAddressComposite(endAddressesComposite, SWT.NONE, symbolList, TimeMeasurementSettings.getInstance().getEndAddressHistoryList());
		FormData fd_adrEndAddress = new FormData();
		fd_adrEndAddress.left = new FormAttachment(lblEndAddress, 9);
		fd_adrEndAddress.right = new FormAttachment(0, 302);
		fd_adrEndAddress.top = new FormAttachment(0, 5);
		adrEndAddress.setLayoutData(fd_adrEndAddress);
		adrEndAddress.setEnabled(false);
		
		//Set Control data when dialog open
		controlUpdate();
		
		return container;
	}

	/**
	 * Validate and store the settings, then close the dialog.
	 */
	@Override
	protected void okPressed() {
		// With the feature unchecked, no validation runs and the field texts are stored as they
		// are. The false flag passed to each save call is the only other difference from the
		// checked path.
		boolean isFeatureEnabled = btnEnableTimeMeasurement.getSelection();
		if (isFeatureEnabled) {
			//Get setting current value
			if (validateInputData()) {
				lblerrorMessage.setVisible(false);
			} else {				
				// Returning without super.okPressed keeps the dialog open, with the message that
				// validateInputData just showed.
				return;
			}
			
			TimeMeasurementSettings settings = TimeMeasurementSettings.getInstance(); 
			settings.setTimeMeasurementEnabled(isFeatureEnabled);
			settings.setBaseDebugConfig(cbBaseDebugConfig.getText());
			settings.setByFunction(btnByFunction.getSelection());
			// The second argument is true only for the fields of the chosen mode. By function,
			// only the function history gets true; by address, only the start and end histories
			// do.
			settings.saveFunctionHistoryList(adrFunction.getSelectedItem(), isFeatureEnabled && btnByFunction.getSelection());
			settings.saveStartAddressHistoryList(adrStartAddress.getSelectedItem(), isFeatureEnabled && btnByAddress.getSelection());
			settings.saveEndAddressHistoryList(adrEndAddress.getSelectedItem(), isFeatureEnabled && btnByAddress.getSelection());							
			
			super.okPressed();
		} else {
			//Get setting current value
			TimeMeasurementSettings settings = TimeMeasurementSettings.getInstance(); 
			settings.setTimeMeasurementEnabled(isFeatureEnabled);
			settings.setBaseDebugConfig(cbBaseDebugConfig.getText());
			settings.setByFunction(btnByFunction.getSelection());
			settings.saveFunctionHistoryList(adrFunction.getSelectedItem(), isFeatureEnabled);
			settings.saveStartAddressHistoryList(adrStartAddress.getSelectedItem(), isFeatureEnabled);
			settings.saveEndAddressHistoryList(adrEndAddress.getSelectedItem(), isFeatureEnabled);
			
			super.okPressed();
		}
	}	
	
	/**
	 * Checks run in order and stop at the first failure, each showing its own message. The base
	 * configuration must be non-empty and known; then either the function field or the start/end
	 * pair is checked.
	 */
	private boolean validateInputData() {
		if (cbBaseDebugConfig.getText().isEmpty()) {
			showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageEmptyBaseDebugConfig);
			return false;
		} else if (!TimeMeasurementSettings.getInstance().isContainDebugConfig(cbBaseDebugConfig.getText())) {
			showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageUndefinedDebugConfig);
			return false;
		}
		//Get selected item from address/function combo list
		if (btnByFunction.getSelection()) {
			String selectedFunction = adrFunction.getSelectedItem();
			if (selectedFunction.isEmpty()) {
				showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageEmptyFunction);
				return false;
			} else if (!isFollowedNamingRule(selectedFunction)) {
				showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageAcceptFunctionOnly);
				return false;
			} else {
				if (!TimeMeasurementSettings.getInstance().isContainFunction(selectedFunction)) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageUndefinedFunction);
					return false;
				}
			}
		} else {
			String startAddress = adrStartAddress.getSelectedItem();
			String endAddress = adrEndAddress.getSelectedItem();
			if (startAddress.isEmpty() || endAddress.isEmpty()) {
				showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageEmptyAddress);
				return false;
			}
			
			// Each address is classified in this order: 0x hex text, then a GDB source location as
			// judged by AddressResolvedUtility, and otherwise a function name. A function name
			// must be known and is replaced by the address looked up for it.
			boolean isStartSourceLineAddress = AddressResolvedUtility.isGdbSourceLocation(startAddress);
			if (isHexString(startAddress)) {										
				if (startAddress.length() > ADDRESS_MAXIMUM_LENGTH) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageInvalidAddressFormat);
					return false;
				}
			} else if (isStartSourceLineAddress) {				
				//Input is valid, do nothing
			}else {
				//input is function name
				if (!isFollowedNamingRule(startAddress)) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageAcceptFunctionOrAddressOnly);
					return false;
				} else {
					if (!TimeMeasurementSettings.getInstance().isContainFunction(startAddress)) {
						showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageUndefinedFunction);
						return false;
					} else {
						// From here startAddress holds the looked-up address instead of the name,
						// so the range check below compares addresses.
						startAddress = TimeMeasurementSettings.getInstance().getStartAddressByFunctionName(startAddress);
					}
				}
			}
			
			boolean isEndSourceLineAddress = AddressResolvedUtility.isGdbSourceLocation(endAddress);
			if (isHexString(endAddress)) {																		
				if (endAddress.length() > ADDRESS_MAXIMUM_LENGTH) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageInvalidAddressFormat);
					return false;
				}
			} else if (isEndSourceLineAddress) {				
				//Input is valid, do nothing
			} else {				
				//input is function name
				if (!isFollowedNamingRule(endAddress)) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageAcceptFunctionOrAddressOnly);
					return false;
				} else {
					if (!TimeMeasurementSettings.getInstance().isContainFunction(endAddress)) {
						showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageUndefinedFunction);
						return false;
					} else {
						endAddress = TimeMeasurementSettings.getInstance().getStartAddressByFunctionName(endAddress);
					}
				}
			}

			// Two source locations are rejected only when their texts are equal ignoring case.
			// With exactly one source location, no range comparison is made and the input is
			// accepted.
			if (isStartSourceLineAddress && isEndSourceLineAddress) {
				if (startAddress.equalsIgnoreCase(endAddress)) {
					showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageInvalidAddressRange);
					return false;
				} else {
					return true;
				}
			} else if (isStartSourceLineAddress || isEndSourceLineAddress) {
				return true;
			} 
			
			// Both values are parsed as base 16 after dropping their first two characters, which
			// is the 0x prefix for hex input. Only equality fails, e.g. 0x1000 against 0x1000, so
			// a start above the end is accepted.
			BigInteger startAddressBig = new BigInteger(startAddress.substring(2), 16);
			BigInteger endAddressBig = new BigInteger(endAddress.substring(2), 16);			
			int compareResult = startAddressBig.compareTo(endAddressBig);
			if (compareResult == 0) {
				showErrorMessage(Messages.TimeMeasurementSettingDialog_MessageInvalidAddressRange);
				return false;				
			}
		}
		
		return true;
	}
	
	/**
	 * True only for 0x or 0X followed by at least one hex digit. The prefix test lowercases the
	 * input, so 0X1F passes, while 0x alone and 0x12G fail.
	 */
	private boolean isHexString(String input) {
		String value;
		if (!input.toLowerCase().startsWith("0x")) {
			return false;
		}
		
		value = input.substring(2, input.length());
		if (value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (Character.digit(value.charAt(i), 16) == -1) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only the first character (an ASCII letter or underscore) and the absence of spaces are
	 * checked; later characters are otherwise free. So a1-b passes, while 1abc, "my func", null
	 * and empty text fail.
	 */
	private boolean isFollowedNamingRule(String input) {
		boolean result = false;
		if (input != null && !input.isEmpty()) {
			char chr = input.charAt(0);
	        if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || chr == '_') {
	        	if (input.contains(" ")) {
	        		result = false;
	        	} else {
	        		result = true;
	        	}
	        } 
		}
		
		return result;
	}
	
	/**
	 * Enabled or disabled UI control follow value of param enabled.
	 * @param enabled
	 */
	private void setEnabledFeature(boolean enabled) {
		// The radios follow the checkbox alone, but each combo needs both the checkbox and its own
		// radio selected. Radio selections are read here, so callers set them first, as the radio
		// handlers and controlUpdate do.
		cbBaseDebugConfig.setEnabled(enabled);
		boolean setEnableByFunction = enabled && btnByFunction.getSelection();
		boolean setEnableByAddress = enabled && btnByAddress.getSelection();
		
		btnByFunction.setEnabled(enabled);
		adrFunction.setEnabled(setEnableByFunction);		
		
		btnByAddress.setEnabled(enabled);
		adrStartAddress.setEnabled(setEnableByAddress);
		adrEndAddress.setEnabled(setEnableByAddress);
	}
	
	/**
	 * Set control data update.
	 */
	private void controlUpdate() {
		TimeMeasurementSettings settings = TimeMeasurementSettings.getInstance();
		// A stored base configuration that is no longer in the configuration list is shown as
		// empty text, so validation will then ask for one.
		btnEnableTimeMeasurement.setSelection(settings.isTimeMeasurementEnabled());
		if (settings.isContainDebugConfig(settings.getSelectedBaseDebugConfig())) {
			cbBaseDebugConfig.setText(settings.getSelectedBaseDebugConfig());
		} else {
			//No base BC was selected, set init data
			cbBaseDebugConfig.setText("");
		}
		btnByFunction.setSelection(settings.isByFunction());
		btnByAddress.setSelection(! settings.isByFunction());	
		// Enabled states are applied only after both radio selections are set, because
		// setEnabledFeature reads them.
		setEnabledFeature(settings.isTimeMeasurementEnabled());
		adrFunction.setText(settings.getSelectedFunction());
		adrStartAddress.setText(settings.getSelectedStartAddress());
		adrEndAddress.setText(settings.getSelectedEndAddress());
	}
	
	/**
	 * Show validate error message for using setting.
	 * @param message
	 */
	private void showErrorMessage(String message) {
		// pack resizes the label to fit the new text; the label was hidden when created, so this
		// setVisible call is what makes it appear.
		lblerrorMessage.setText(message);
		lblerrorMessage.setVisible(true);
		lblerrorMessage.pack();
	}
}

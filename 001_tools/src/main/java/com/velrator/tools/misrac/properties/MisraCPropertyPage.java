/*
 * Builds and runs an Eclipse property page for MISRA C rule checking on a resource. createContents
 * adapts the page element to an IResource, builds a two-tab form, loads the stored
 * SettingOptionBuilder into the widgets, and hides the form when the resource's toolchain is not
 * supported. The checkboxes, radios, combos and buttons send selection events to handleEvent,
 * which dispatches them to handlers that cascade enable states from the master rule-check checkbox
 * down to the apply-rule fields. performOk validates the rule numbers or description file for the
 * current apply-rule mode, deletes markers when key settings differ from the stored ones, and
 * saves a new SettingOptionBuilder. The widget fields and isSupportedToolchain are state shared by
 * the handlers, performDefaults and performOk, so the form must be built before any of them run.
 */
package com.velrator.tools.misrac.properties;

import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.Messages;
import com.velrator.tools.misrac.controllers.MisraCSettingController;
import com.velrator.tools.misrac.controllers.SettingOptionBuilder;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * MISRA menu item property page
 * 
 */
public class MisraCPropertyPage extends PropertyPage implements Listener {

	/** The MISRA menu HELP ID. */
	private static final String HELP_CONTEXT = Messages.MisraCPropertyPage_MisraCHelpID; //$NON-NLS-1$

	/** The rde extension. */
	final private static String RULE_DATA_EXTENSION = ".rde"; //$NON-NLS-1$

	/** The btn browse. */
	private Button btnBrowse;

	/** The btn exclusion rule number. */
	private Button btnExclusionRuleNumber;

	/** The btn rule number. */
	private Button btnRuleNumber;

	/** The cb apply rule. */
	private Combo cbApplyRule;

	/** The cb output format. */
	private Combo cbOutputFormat;

	/** The cb save to file. */
	private Combo cbSaveToFile;

	/** The checkbox misrac rule check. */
	private Button checkboxMisracRuleCheck;

	/** The checkbox use compiler setting. */
	private Button checkboxUseCompilerSetting;

	/** The current value. */
	private String currentValue;

	/** Is supported toolchain. */
	private boolean isSupportedToolchain;

	/** The lbl apply rule. */
	private Label lblApplyRule;

	/** The lbl exclusion rule number. */
	private Label lblExclusionRuleNumber;

	/** The lbl output directory. */
	private Label lblOutputDirectory;

	/** The lbl output format. */
	private Label lblOutputFormat;

	/** The lbl rule number. */
	private Label lblRuleNumber;

	/** The lbl rule number description. */
	private Label lblRuleNumberDescription;

	/** The lbl save to file. */
	private Label lblSaveToFile;

	/** The parent. */
	private Composite parent;

	/** The previous MisraC to check is changed or not. */
	private String previousMisraC;

	/** The radio MISRA C2004. */
	private Button radioMISRAC2004;

	/** The radio MISRA C2012. */
	private Button radioMISRAC2012;

	/** The txt exclusion rule number. */
	private Text txtExclusionRuleNumber;

	/** The txt output directory. */
	private Text txtOutputDirectory;

	/** The txt rule number. */
	private Text txtRuleNumber;

	/** The txt rule number description. */
	private Text txtRuleNumberDescription;

	/** The Composite supported toolchain. */
	private Composite compSupportedToolchain;

	/** The label unsupported tool chain. */
	private Label lblUnsupportedToolChain;

	/** The resource. */
	private IResource resource;

	/**
	 * Check valid rule numbers.
	 *
	 * @return true, if successful
	 */
	private boolean checkValidRuleNumbers() {

		String[] strings;
		boolean isValid = true;

		// Only the "specified" and "ignore" apply-rule modes yield a string here; any other mode
		// gives null, so the method returns true without checking anything.
		String checkString = getRuleNumberFromSelectedComboBox();

		if (null != checkString && !checkString.isEmpty()) {
			// Each piece of the comma-separated list is looked up exactly as it stands, with no
			// trimming: "1.1,2.3" gives two lookups, while "1.1, 2.3" looks up " 2.3" with its
			// leading space. String.split drops trailing empty pieces, so "1.1," is checked as one
			// entry, but ",1.1" yields an empty first piece that must itself be in the set.
			strings = checkString.split(","); //$NON-NLS-1$
			Set<String> ruleData = getRuleData();

			// If no rule set is available for the selected standard, nothing is rejected and the
			// list counts as valid. The loop does not stop at the first unknown number, but one
			// unknown number is enough to make the result false.
			if (null != ruleData && null != strings) {
				for (String string : strings) {
					if (!ruleData.contains(string)) {
						isValid = false;
					}
				}
			}

			if (!isValid) {

				// The message names the settings path and, through getSelectedComponent, the field
				// that failed. That helper returns an empty string only outside the two modes, and
				// those modes are the only ones that can reach this point.
				String message = Messages.C_CPP_General + " -> " + Messages.misraCPropertyPageName + " -> " //$NON-NLS-1$ //$NON-NLS-2$
						+ getSelectedComponent() + ": " + Messages.MisraCPropertyPage_ThisNumberIsNotVaild; //$NON-NLS-1$
				// The dialog is queued with asyncExec, so it opens after the current call returns.
				// By then performOk has already returned false and the page stays open.
				Display.getDefault().asyncExec(() -> MessageDialog.openInformation(new Shell(), "e2 studio", message)); //$NON-NLS-1$
			}
		}

		return isValid;
	}

	/**
	 * Check if description file is existed or not.
	 * 
	 * @return true, if successful
	 */
	private boolean isDescriptionFileExisted() {

		// Validation applies only when a path was entered and the field is enabled, which happens
		// in the apply-all-rules-in-the-specified-file mode. Otherwise the result is true.
		String path = txtRuleNumberDescription.getText();

		if (!path.isEmpty() && txtRuleNumberDescription.isEnabled()) {

			File file = new File(path);
			// The extension is everything from the last dot onward, compared case-insensitively
			// with .rde. For example, an existing "C:/rules/set.RDE" gives ".RDE" and passes,
			// "C:/rules/set" gives an empty extension and fails, and "/a.b/set" gives ".b/set" and
			// fails.
			int extensionIndex = path.lastIndexOf('.');
			String extension = ""; //$NON-NLS-1$

			if (extensionIndex >= 0) {
				extension = path.substring(extensionIndex);
			}

			// A missing file, a directory and a wrong extension all show the same not-found
			// message and return false.
			if (!file.exists() || file.isDirectory() || (!RULE_DATA_EXTENSION.equalsIgnoreCase(extension))) {

				String message = Messages.C_CPP_General + " -> " + Messages.misraCPropertyPageName + " -> " //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.MisraCPropertyPage_RuleNumberDescriptionFile + ": " //$NON-NLS-1$
						+ Messages.MisraCPropertyPage_FileDoesNotExist;
				Display.getDefault().asyncExec(() -> MessageDialog.openInformation(new Shell(), "e2 studio", message)); //$NON-NLS-1$

				return false;
			}
		}

		return true;
	}

	@Override
	protected Control createContents(Composite parent) {

		this.parent = parent;

		// Context help requested anywhere on this page resolves to HELP_CONTEXT through the parent
		// composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.parent, HELP_CONTEXT);

		// The resource is kept in a field because updateContents, getRuleData and
		// isChangedSettings all query settings or rule sets for it later.
		this.resource = getElement().getAdapter(IResource.class);

		return getContentsLayer(this.resource);
	}

	/**
	 * Gets the contents layer.
	 *
	 * @param resource the resource
	 * @return the contents layer
	 */
	private Control getContentsLayer(IResource resource) {

		// The outer composite holds both the unsupported-toolchain label and the tabbed form;
		// updateContents makes exactly one of them visible.
		Composite compMisrac = new Composite(parent, SWT.NONE);
		compMisrac.setLayout(new GridLayout(1, false));

		// MisraC tool chain unsupport
		lblUnsupportedToolChain = new Label(compMisrac, SWT.NONE);
		lblUnsupportedToolChain.setText(Messages.MisraCPropertyPage_DoesNotSupportTargetMessage);
		lblUnsupportedToolChain.pack();

		compSupportedToolchain = new Composite(compMisrac, SWT.NONE);

		try {
			// Stored settings are read first. If this or any later step throws, the catch below
			// logs the error and the page still returns the outer composite, possibly with a
			// partly built form.
			SettingOptionBuilder option = MisraCSettingController.getInstance().getSettings(resource);

			compSupportedToolchain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			compSupportedToolchain.setLayout(new FillLayout(SWT.HORIZONTAL));
			// The tab folder fills the supported-toolchain composite. The MISRA C option tab is
			// built inline here, and the advanced tab is built by contributeAdvanceOptionTab.
			TabFolder tabFolder = new TabFolder(compSupportedToolchain, SWT.NONE);
			TabItem tbtmMisracOption = new TabItem(tabFolder, SWT.NONE);
			tbtmMisracOption.setText(Messages.MisraCPropertyPage_MisraCOptionTab);
			tbtmMisracOption.setToolTipText(Messages.MisraCToolTipTextTabMisraCOption);

			Composite fMisraCOption = new Composite(tabFolder, SWT.NONE);
			tbtmMisracOption.setControl(fMisraCOption);
			fMisraCOption.setLayout(new FormLayout());

			checkboxMisracRuleCheck = new Button(fMisraCOption, SWT.CHECK);
			FormData fdCheckboxMisracRuleCheck = new FormData();
			// Each control's top is chained to the control above it, so inserting a control means
			// reattaching the next control's top.
			fdCheckboxMisracRuleCheck.top = new FormAttachment(0, 10);
			fdCheckboxMisracRuleCheck.left = new FormAttachment(0);
			checkboxMisracRuleCheck.setLayoutData(fdCheckboxMisracRuleCheck);
			checkboxMisracRuleCheck.setText(Messages.MisraCPropertyPage_MisraCRuleCheckCheckbox);
			checkboxMisracRuleCheck.setToolTipText(Messages.MisraCToolTipTextMisraCRuleCheck);

			checkboxUseCompilerSetting = new Button(fMisraCOption, SWT.CHECK);
			FormData fdCheckboxUseCompilerSetting = new FormData();
			fdCheckboxUseCompilerSetting.top = new FormAttachment(checkboxMisracRuleCheck, 6);
			// The 22-pixel indent sets the column that the radios and labels below reuse by
			// attaching their left edge to this checkbox.
			fdCheckboxUseCompilerSetting.left = new FormAttachment(0, 22);
			checkboxUseCompilerSetting.setLayoutData(fdCheckboxUseCompilerSetting);
			checkboxUseCompilerSetting.setText(Messages.MisraCPropertyPage_UseCompilerPageSettingCheckbox);
			checkboxUseCompilerSetting.setToolTipText(Messages.MisraCToolTipTextUseCompilerSetting);

			// Radio buttons that share a parent are mutually exclusive in SWT, so selecting one
			// standard deselects the other.
			radioMISRAC2004 = new Button(fMisraCOption, SWT.RADIO);
			FormData fdRadioMISRAC2004 = new FormData();
			fdRadioMISRAC2004.top = new FormAttachment(checkboxUseCompilerSetting, 6);
			fdRadioMISRAC2004.left = new FormAttachment(checkboxUseCompilerSetting, 0, SWT.LEFT);
			radioMISRAC2004.setLayoutData(fdRadioMISRAC2004);
			radioMISRAC2004.setText(Messages.MisraCPropertyPage_Misra2004Radio);
			radioMISRAC2004.setToolTipText(Messages.MisraCToolTipTextMisraC2004);

			radioMISRAC2012 = new Button(fMisraCOption, SWT.RADIO);
			FormData fdRadioMISRAC2012 = new FormData();
			fdRadioMISRAC2012.top = new FormAttachment(radioMISRAC2004, 6);
			fdRadioMISRAC2012.left = new FormAttachment(checkboxUseCompilerSetting, 0, SWT.LEFT);
			radioMISRAC2012.setLayoutData(fdRadioMISRAC2012);
			radioMISRAC2012.setText(Messages.MisraCPropertyPage_Misra2012Radio);
			radioMISRAC2012.setToolTipText(Messages.MisraCToolTipTextMisraC2012);

			lblSaveToFile = new Label(fMisraCOption, SWT.NONE);
			FormData fdLblSaveToFile = new FormData();
			fdLblSaveToFile.top = new FormAttachment(radioMISRAC2012, 12);
			fdLblSaveToFile.left = new FormAttachment(checkboxUseCompilerSetting, 0, SWT.LEFT);
			lblSaveToFile.setLayoutData(fdLblSaveToFile);
			lblSaveToFile.setText(Messages.MisraCPropertyPage_SaveToFileComboBox);

			lblOutputFormat = new Label(fMisraCOption, SWT.NONE);
			FormData fdLblOutputFormat = new FormData();
			fdLblOutputFormat.top = new FormAttachment(lblSaveToFile, 14);
			fdLblOutputFormat.left = new FormAttachment(checkboxUseCompilerSetting, 0, SWT.LEFT);
			lblOutputFormat.setLayoutData(fdLblOutputFormat);
			lblOutputFormat.setText(Messages.MisraCPropertyPage_OuputFormatComboxBox);

			lblOutputDirectory = new Label(fMisraCOption, SWT.NONE);
			FormData fdLblOutputDirectory = new FormData();
			fdLblOutputDirectory.top = new FormAttachment(lblOutputFormat, 14);
			fdLblOutputDirectory.left = new FormAttachment(checkboxUseCompilerSetting, 0, SWT.LEFT);
			lblOutputDirectory.setLayoutData(fdLblOutputDirectory);
			lblOutputDirectory.setText(Messages.MisraCPropertyPage_OutputDirectoryTextField);

			// The three save modes decide, in handleComboSaveToFile, whether the output fields are
			// enabled and which output directory text is shown.
			cbSaveToFile = new Combo(fMisraCOption, SWT.BORDER | SWT.READ_ONLY);
			cbSaveToFile.setItems(new String[] { Messages.MisraCPropertyPage_NoSave,
					Messages.MisraCPropertyPage_OneFile, Messages.MisraCPropertyPage_EachSourceFile });
			FormData fdCbSaveToFile = new FormData();
			// The combo sits 40 pixels right of its label, and the controls below reuse its left
			// edge, so all right-hand fields line up in one column.
			fdCbSaveToFile.left = new FormAttachment(lblSaveToFile, 40);
			fdCbSaveToFile.top = new FormAttachment(radioMISRAC2012, 9);
			fdCbSaveToFile.right = new FormAttachment(100);
			cbSaveToFile.setLayoutData(fdCbSaveToFile);
			cbSaveToFile.setToolTipText(Messages.MisraCToolTipTextSaveToFile + Messages.MisraCToolTipTextNoSave
					+ Messages.MisraCToolTipTextOneFile + Messages.MisraCToolTipTextEachSourceFile);

			cbOutputFormat = new Combo(fMisraCOption, SWT.BORDER | SWT.READ_ONLY);
			cbOutputFormat.setItems(new String[] { Messages.MisraCPropertyPage_TXTFiles, // txtFormat
					Messages.MisraCPropertyPage_CSVFiles }); // csvFormat
			FormData fdCbOutputFormat = new FormData();
			fdCbOutputFormat.left = new FormAttachment(cbSaveToFile, 0, SWT.LEFT);
			fdCbOutputFormat.top = new FormAttachment(cbSaveToFile, 6);
			fdCbOutputFormat.right = new FormAttachment(100);
			cbOutputFormat.setLayoutData(fdCbOutputFormat);
			cbOutputFormat.setToolTipText(Messages.MisraCToolTipTextOutputFormat);

			// The output directory field is read-only. Its text is always one of two message
			// strings chosen by the save mode, and it is never typed by the user.
			txtOutputDirectory = new Text(fMisraCOption, SWT.BORDER);
			txtOutputDirectory.setText(Messages.MisraCPropertyPage_ConfigDir);
			txtOutputDirectory.setEditable(false);
			FormData fdTxtOutputDirectory = new FormData();
			fdTxtOutputDirectory.left = new FormAttachment(cbSaveToFile, 0, SWT.LEFT);
			// Its top is offset from the 2012 radio rather than chained to the output-format
			// combo, so moving the controls above it means adjusting this offset.
			fdTxtOutputDirectory.top = new FormAttachment(radioMISRAC2012, 67);
			fdTxtOutputDirectory.right = new FormAttachment(100);
			txtOutputDirectory.setLayoutData(fdTxtOutputDirectory);

			TabItem tbtmAdvancedOption = new TabItem(tabFolder, SWT.NONE);
			tbtmAdvancedOption.setText(Messages.MisraCPropertyPage_AdvanceOptionTab);
			tbtmAdvancedOption.setToolTipText(Messages.MisraCToolTipTextTabAdvancedOption);
			// This call creates cbApplyRule, btnBrowse, the rule-number fields and their buttons.
			// It must run before the listener registration below, which dereferences those fields.
			contributeAdvanceOptionTab(tabFolder, tbtmAdvancedOption);

			tabFolder.setSelection(tbtmMisracOption);

			// register listener
			checkboxMisracRuleCheck.addListener(SWT.Selection, this);
			// The page itself is the single listener, and handleSelectionEvent tells the widgets
			// apart by identity.
			checkboxUseCompilerSetting.addListener(SWT.Selection, this);
			radioMISRAC2004.addListener(SWT.Selection, this);
			radioMISRAC2012.addListener(SWT.Selection, this);
			cbSaveToFile.addListener(SWT.Selection, this);
			cbApplyRule.addListener(SWT.Selection, this);
			btnBrowse.addListener(SWT.Selection, this);
			btnRuleNumber.addListener(SWT.Selection, this);
			btnExclusionRuleNumber.addListener(SWT.Selection, this);
			// The output-format combo is registered but has no branch in handleSelectionEvent, so
			// choosing a format changes nothing on the page; its value is only read on save.
			cbOutputFormat.addListener(SWT.Selection, this);

			// load the stored settings into the widgets
			checkboxMisracRuleCheck.setSelection(option.isMisraCRuleCheck());
			checkboxUseCompilerSetting.setSelection(option.isUseCompilerPageSetting());
			// Setting selections and text from code fires no SWT selection events, so no handler
			// runs during this load. The enable states are applied afterwards in one pass.
			cbApplyRule.setText(option.getApplyRule());
			cbSaveToFile.setText(option.getSaveToFile());
			radioMISRAC2004.setSelection(option.isMisraC2004());
			radioMISRAC2012.setSelection(option.isMisraC2012());
			cbOutputFormat.setText(option.getOutputFormat());
			// The output directory text follows the stored save mode here, matching what
			// handleComboSaveToFile shows when the combo changes.
			if (option.getSaveToFile().equalsIgnoreCase(Messages.MisraCPropertyPage_EachSourceFile)) {
				txtOutputDirectory.setText(Messages.MisraCPropertyPage_ConfigDirSrc);
			} else {
				txtOutputDirectory.setText(Messages.MisraCPropertyPage_ConfigDir);
			}
			txtRuleNumberDescription.setText(option.getRuleNumberDescriptionFile());
			txtRuleNumber.setText(option.getRuleNumber());
			txtExclusionRuleNumber.setText(option.getExclusionRuleNumber());

			// Runs the whole enable cascade once from the loaded values, because the loads above
			// triggered no handlers.
			handleCheckBoxMisraCRuleCheck();
			// previousMisraC records the loaded standard so the radio handlers can tell a real
			// switch from a repeated event. If neither radio is selected, the standard counts as
			// 2012.
			previousMisraC = radioMISRAC2004.getSelection() ? "MisraC2004" : "MisraC2012"; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			Activator.logError(e.toString(), e);
		}

		// This runs even after a failure, so the supported or unsupported view and the button
		// states are still set.
		updateContents();

		return compMisrac;
	}

	/**
	 * Update contents
	 */
	private void updateContents() {

		// isSupportedToolchain is cached here and later decides whether performDefaults resets the
		// widgets and whether performOk validates and saves.
		isSupportedToolchain = VelratorMisraUtilities.getInstance().isSupportedToolchain(this.resource);

		if (lblUnsupportedToolChain != null && compSupportedToolchain != null) {

			lblUnsupportedToolChain.setVisible(!isSupportedToolchain);
			compSupportedToolchain.setVisible(isSupportedToolchain);
		}

		// During createContents the Apply and Restore Defaults buttons may not exist yet. That is
		// why the null check is here, and why setVisible calls this method again when the page is
		// shown.
		if (getApplyButton() != null && getDefaultsButton() != null) {

			getApplyButton().setEnabled(isSupportedToolchain);
			getDefaultsButton().setEnabled(isSupportedToolchain);
		}
	}

	/**
	 * Contribute advance option tab.
	 *
	 * @param tabFolder         the tab folder
	 * @param tbtmAdvancedOption the tabitem advanced option
	 */
	private void contributeAdvanceOptionTab(TabFolder tabFolder, TabItem tbtmAdvancedOption) {

		Composite fAdvancedOption = new Composite(tabFolder, SWT.NONE);
		tbtmAdvancedOption.setControl(fAdvancedOption);
		fAdvancedOption.setLayout(new FormLayout());

		lblApplyRule = new Label(fAdvancedOption, SWT.NONE);
		FormData fdLblApplyRule = new FormData();
		fdLblApplyRule.top = new FormAttachment(0, 10);
		fdLblApplyRule.left = new FormAttachment(0);
		lblApplyRule.setLayoutData(fdLblApplyRule);
		lblApplyRule.setText(Messages.MisraCPropertyPage_ApplyRuleComboBox);

		// The four modes are told apart everywhere by comparing the combo text case-insensitively
		// with these same messages. performOk also stores that text, so renaming a message changes
		// both the label and the saved value.
		cbApplyRule = new Combo(fAdvancedOption, SWT.BORDER | SWT.READ_ONLY);
		cbApplyRule.setItems(new String[] { Messages.MisraCPropertyPage_ApplyAllRules,
				Messages.MisraCPropertyPage_ApplySpecifiedRules, Messages.MisraCPropertyPage_IgnoreSpecifiedRules,
				Messages.MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile });
		cbApplyRule.setToolTipText(
			Messages.MisraCToolTipTextApplyRule + Messages.MisraCToolTipTextApplyAllRules +
			Messages.MisraCToolTipTextApplySpecifiedRules + Messages.MisraCToolTipTextIgnoreSpecifiedRules +
			Messages.MisraCToolTipTextApplyAllRulesInSpecifiedFiles);
		FormData fdCbApplyRule = new FormData();
		fdCbApplyRule.right = new FormAttachment(100);
		fdCbApplyRule.left = new FormAttachment(lblApplyRule, 105);
		fdCbApplyRule.top = new FormAttachment(lblApplyRule, -3, SWT.TOP);
		cbApplyRule.setLayoutData(fdCbApplyRule);

		lblRuleNumberDescription = new Label(fAdvancedOption, SWT.NONE);
		FormData fdLblRuleNumberDescription = new FormData();
		fdLblRuleNumberDescription.left = new FormAttachment(lblApplyRule, 0, SWT.LEFT);
		lblRuleNumberDescription.setLayoutData(fdLblRuleNumberDescription);
		lblRuleNumberDescription.setText(Messages.MisraCPropertyPage_RuleNumberDescriptionFile);

		btnBrowse = new Button(fAdvancedOption, SWT.NONE);
		// A FormData can be completed after later controls exist: the label's top is attached to
		// the browse button here, and the button's left edge is attached to the text field once
		// that field is created.
		fdLblRuleNumberDescription.top = new FormAttachment(btnBrowse, 5, SWT.TOP);
		FormData fdBtnBrowse = new FormData();
		fdBtnBrowse.top = new FormAttachment(cbApplyRule, 6);
		btnBrowse.setLayoutData(fdBtnBrowse);
		btnBrowse.setText(Messages.MisraCPropertyPage_Browse);

		txtRuleNumberDescription = new Text(fAdvancedOption, SWT.BORDER);
		fdBtnBrowse.left = new FormAttachment(txtRuleNumberDescription, 6);
		FormData fdTxtRuleNumberDescription = new FormData();
		fdTxtRuleNumberDescription.top = new FormAttachment(lblRuleNumberDescription, -3, SWT.TOP);
		fdTxtRuleNumberDescription.left = new FormAttachment(cbApplyRule, 0, SWT.LEFT);
		// Each text field stops 56 pixels short of the right edge, leaving room for the browse or
		// picker button beside it.
		fdTxtRuleNumberDescription.right = new FormAttachment(100, -56);
		txtRuleNumberDescription.setLayoutData(fdTxtRuleNumberDescription);

		btnRuleNumber = new Button(fAdvancedOption, SWT.NONE);
		FormData fdBtnRuleNumber = new FormData();
		fdBtnRuleNumber.top = new FormAttachment(btnBrowse, 6);
		fdBtnRuleNumber.left = new FormAttachment(btnBrowse, 0, SWT.LEFT);
		fdBtnRuleNumber.right = new FormAttachment(100);
		btnRuleNumber.setLayoutData(fdBtnRuleNumber);
		// This button opens the rule-number picker for the list of applied rules.
		btnRuleNumber.setText("..."); //$NON-NLS-1$

		lblRuleNumber = new Label(fAdvancedOption, SWT.NONE);
		FormData fdLblRuleNumber = new FormData();
		fdLblRuleNumber.top = new FormAttachment(btnRuleNumber, 5, SWT.TOP);
		fdLblRuleNumber.left = new FormAttachment(lblApplyRule, 0, SWT.LEFT);
		lblRuleNumber.setLayoutData(fdLblRuleNumber);
		lblRuleNumber.setText(Messages.MisraCPropertyPage_RuleNumber);

		txtRuleNumber = new Text(fAdvancedOption, SWT.BORDER);
		FormData fdTxtRuleNumber = new FormData();
		fdTxtRuleNumber.top = new FormAttachment(btnRuleNumber, 2, SWT.TOP);
		fdTxtRuleNumber.left = new FormAttachment(cbApplyRule, 0, SWT.LEFT);
		fdTxtRuleNumber.right = new FormAttachment(100, -56);
		txtRuleNumber.setLayoutData(fdTxtRuleNumber);

		lblExclusionRuleNumber = new Label(fAdvancedOption, SWT.NONE);
		FormData fdLblExclusionRuleNumber = new FormData();
		fdLblExclusionRuleNumber.left = new FormAttachment(lblApplyRule, 0, SWT.LEFT);
		lblExclusionRuleNumber.setLayoutData(fdLblExclusionRuleNumber);
		lblExclusionRuleNumber.setText(Messages.MisraCPropertyPage_ExclusionRuleNumber);

		btnExclusionRuleNumber = new Button(fAdvancedOption, SWT.NONE);
		fdLblExclusionRuleNumber.top = new FormAttachment(btnExclusionRuleNumber, 5, SWT.TOP);
		FormData fdBtnExclusionRuleNumber = new FormData();
		fdBtnExclusionRuleNumber.right = new FormAttachment(100);
		fdBtnExclusionRuleNumber.top = new FormAttachment(btnRuleNumber, 6);
		btnExclusionRuleNumber.setLayoutData(fdBtnExclusionRuleNumber);
		btnExclusionRuleNumber.setText("..."); //$NON-NLS-1$

		txtExclusionRuleNumber = new Text(fAdvancedOption, SWT.BORDER);
		fdBtnExclusionRuleNumber.left = new FormAttachment(txtExclusionRuleNumber, 6);
		FormData fdTxtExclusionRuleNumber = new FormData();
		fdTxtExclusionRuleNumber.left = new FormAttachment(cbApplyRule, 0, SWT.LEFT);
		fdTxtExclusionRuleNumber.right = new FormAttachment(100, -56);
		fdTxtExclusionRuleNumber.top = new FormAttachment(btnExclusionRuleNumber, 2, SWT.TOP);
		txtExclusionRuleNumber.setLayoutData(fdTxtExclusionRuleNumber);
	}

	/**
	 * Handle button browse.
	 */
	private void handleButtonBrowse() {

		// The dialog is parented to the page control's shell and filters by the RDE pattern from
		// the messages. Cancelling returns null and leaves the field untouched.
		FileDialog fileDialog = new FileDialog(getControl().getShell(), SWT.OPEN | SWT.CENTER);
		fileDialog.setText(Messages.MisraCPropertyPage_ChooseDescriptionFile);
		fileDialog.setFilterExtensions(new String[] { Messages.MisraCPropertyPage_RDEFile });
		String selectedFile = fileDialog.open();

		if (selectedFile != null) {

			txtRuleNumberDescription.setText(selectedFile);
		}
	}

	/**
	 * Handle button exclusion rule number.
	 */
	private void handleButtonExclusionRuleNumber() {

		// The picker starts from the current text. Only an OK_SELECTION result
		// replaces it; any other result keeps the field as it was. The rule set passed in can be
		// null, which is the case outside the "specified" and "ignore" modes.
		VelratorMisraRuleNumberPickerDialog dlg = new VelratorMisraRuleNumberPickerDialog(getShell(),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		currentValue = txtExclusionRuleNumber.getText();
		dlg.setRuleNumbers(getRuleData(), currentValue);
		VelratorMisraRuleNumberPickerDialog.PickerDialogResult result = dlg.open();

		if (VelratorMisraRuleNumberPickerDialog.PickerDialogResult.OK_SELECTION == result.getSelectedButton()) {

			// currentValue holds the last text handed to or taken from a picker; both picker
			// handlers overwrite it.
			currentValue = result.getSelectedRuleNumbers();
			txtExclusionRuleNumber.setText(currentValue);
		}
	}

	/**
	 * Handle radio MISRA C 2004.
	 */
	private void handleButtonRadioMisra2004() {

		// Only a real change of standard resets the applied rule. SWT sends a selection event to
		// both the newly selected and the deselected radio, and this guard turns the event for the
		// old standard into a no-op. Rule sets depend on the standard, so a switch returns to
		// apply-all and handleComboApplyRule disables the number fields while keeping their text.
		if ("MisraC2012".equalsIgnoreCase(previousMisraC)) { //$NON-NLS-1$

			cbApplyRule.setText(Messages.MisraCPropertyPage_ApplyAllRules);
			handleComboApplyRule();
			previousMisraC = "MisraC2004"; //$NON-NLS-1$
		}
	}

	/**
	 * Handle radio MISRA C 2012.
	 */
	private void handleButtonRadioMisra2012() {

		// Mirrors the 2004 handler: switching from 2004 resets the mode to apply-all and records
		// 2012 as the current standard.
		if ("MisraC2004".equalsIgnoreCase(previousMisraC)) { //$NON-NLS-1$

			cbApplyRule.setText(Messages.MisraCPropertyPage_ApplyAllRules);
			handleComboApplyRule();
			previousMisraC = "MisraC2012"; //$NON-NLS-1$
		}
	}

	/**
	 * Handle button rule number.
	 */
	private void handleButtonRuleNumber() {

		VelratorMisraRuleNumberPickerDialog dlg = new VelratorMisraRuleNumberPickerDialog(getShell(),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Works like handleButtonExclusionRuleNumber, but reads and writes txtRuleNumber.
		currentValue = txtRuleNumber.getText();
		dlg.setRuleNumbers(getRuleData(), currentValue);
		VelratorMisraRuleNumberPickerDialog.PickerDialogResult result = dlg.open();

		if (VelratorMisraRuleNumberPickerDialog.PickerDialogResult.OK_SELECTION == result.getSelectedButton()) {

			currentValue = result.getSelectedRuleNumbers();
			txtRuleNumber.setText(currentValue);
		}
	}

	/**
	 * Setting for checkbox MISRA C rule check.
	 */
	private void handleCheckBoxMisraCRuleCheck() {

		// With the master check on, the nested handlers re-derive every dependent state from the
		// current selections; with it off, every dependent control is disabled. Selections and
		// text are left alone, so turning the check back on restores the earlier choices.
		if (checkboxMisracRuleCheck.getSelection()) {
			checkboxUseCompilerSetting.setEnabled(true);
			handleCheckBoxUseCompilerSetting();
			setEnabledSaveToFile(true);
			handleComboSaveToFile();
		} else {
			checkboxUseCompilerSetting.setEnabled(false);
			radioMISRAC2004.setEnabled(false);
			radioMISRAC2012.setEnabled(false);
			setEnabledSaveToFile(false);

			setEnabledOutputFormat(false);
			setEnabledOutputDirectory(false);

			setEnabledApplyRule(false);
			setEnabledRuleNumberDescription(false);
			setEnabledRuleNumber(false);
			setEnabledExclusionRuleNumber(false);
		}
	}

	/**
	 * Setting for checkbox use compiler setting.
	 */
	private void handleCheckBoxUseCompilerSetting() {

		// Both checkboxes must be selected for the compiler-page settings to take over; the
		// standard radios and every apply-rule control are then disabled.
		boolean isUsingCompiler = checkboxUseCompilerSetting.getSelection() && checkboxMisracRuleCheck.getSelection();

		if (isUsingCompiler) {
			radioMISRAC2004.setEnabled(false);
			radioMISRAC2012.setEnabled(false);

			setEnabledApplyRule(false);
			setEnabledRuleNumberDescription(false);
			setEnabledRuleNumber(false);
			setEnabledExclusionRuleNumber(false);
		} else {
			radioMISRAC2004.setEnabled(true);
			radioMISRAC2012.setEnabled(true);

			// With the page's own settings in use, the apply-rule combo is enabled and
			// handleComboApplyRule picks which number field, if any, follows it.
			setEnabledApplyRule(true);
			handleComboApplyRule();
		}
	}

	/**
	 * Handle combo apply rule.
	 */
	private void handleComboApplyRule() {

		String applyRule = cbApplyRule.getText();
		// All three fields are disabled first so that at most one ends up enabled. Specified
		// enables the rule-number field, ignore enables the exclusion field, and apply-all-in-file
		// enables the description file. Apply-all, or any other text, enables none.
		setEnabledRuleNumberDescription(false);
		setEnabledRuleNumber(false);
		setEnabledExclusionRuleNumber(false);

		if (applyRule == null) {
			return;
		}

		if (!applyRule.equalsIgnoreCase(Messages.MisraCPropertyPage_ApplyAllRules)) {

			if (applyRule.equalsIgnoreCase(Messages.MisraCPropertyPage_ApplySpecifiedRules)) {
				setEnabledRuleNumber(true);
			} else if (applyRule.equalsIgnoreCase(Messages.MisraCPropertyPage_IgnoreSpecifiedRules)) {
				setEnabledExclusionRuleNumber(true);
			} else if (applyRule.equalsIgnoreCase(Messages.MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile)) {
				setEnabledRuleNumberDescription(true);
			}
		}
	}

	/**
	 * Setting for combo save to file.
	 */
	private void handleComboSaveToFile() {

		// The output fields are enabled only when a save mode other than no-save is chosen and the
		// master check is on. For example, one-file with rule check on enables them, while
		// each-source-file with rule check off does not.
		boolean isSave = !cbSaveToFile.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_NoSave)
				&& checkboxMisracRuleCheck.getSelection();

		lblOutputFormat.setEnabled(isSave);
		cbOutputFormat.setEnabled(isSave);
		lblOutputDirectory.setEnabled(isSave);
		txtOutputDirectory.setEnabled(isSave);
		// The directory text is switched even while the fields are disabled, so it always matches
		// the save mode.
		if (cbSaveToFile.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_EachSourceFile)) {
			txtOutputDirectory.setText(Messages.MisraCPropertyPage_ConfigDirSrc);
		} else {
			txtOutputDirectory.setText(Messages.MisraCPropertyPage_ConfigDir);
		}
	}

	/**
	 * Handle event.
	 *
	 * @param event the event
	 */
	@Override
	public void handleEvent(Event event) {

		// Events of any other type are ignored.
		if (event.type == SWT.Selection) {

			handleSelectionEvent(event);
		}
	}

	/**
	 * Handle event of selection widget type.
	 * 
	 * @param event the event
	 */
	private void handleSelectionEvent(Event event) {

		// Widgets are matched by identity; a widget with no branch here, such as the output-format
		// combo, is ignored.
		if (event.widget == checkboxMisracRuleCheck) {
			handleCheckBoxMisraCRuleCheck();
		} else if (event.widget == checkboxUseCompilerSetting) {
			handleCheckBoxUseCompilerSetting();
		} else if (event.widget == cbSaveToFile) {
			handleComboSaveToFile();
		} else if (event.widget == cbApplyRule) {
			handleComboApplyRule();
		} else if (event.widget == btnBrowse) {
			handleButtonBrowse();
		} else if (event.widget == btnRuleNumber) {
			handleButtonRuleNumber();
		} else if (event.widget == btnExclusionRuleNumber) {
			handleButtonExclusionRuleNumber();
		} else if (event.widget == radioMISRAC2004) {
			handleButtonRadioMisra2004();
		} else if (event.widget == radioMISRAC2012) {
			handleButtonRadioMisra2012();
		}
	}

	@Override
	protected void performDefaults() {

		// On an unsupported toolchain the form is hidden, so only the superclass reset runs.
		if (isSupportedToolchain) {

			// The defaults match a turned-off rule check: no save, TXT output, MISRA C 2004, apply
			// all rules and empty rule fields, with every dependent control disabled. Enable
			// states are set directly because these calls fire no selection events. Nothing is
			// stored until performOk runs.
			checkboxMisracRuleCheck.setSelection(false);
			checkboxUseCompilerSetting.setEnabled(false);
			checkboxUseCompilerSetting.setSelection(false);

			radioMISRAC2004.setSelection(true);
			radioMISRAC2004.setEnabled(false);
			radioMISRAC2012.setSelection(false);
			radioMISRAC2012.setEnabled(false);

			setEnabledSaveToFile(false);
			cbSaveToFile.setText(Messages.MisraCPropertyPage_NoSave);

			setEnabledOutputFormat(false);
			cbOutputFormat.setText(Messages.MisraCPropertyPage_TXTFiles);

			setEnabledOutputDirectory(false);

			cbApplyRule.setText(Messages.MisraCPropertyPage_ApplyAllRules);
			setEnabledApplyRule(false);

			txtRuleNumberDescription.setText(""); //$NON-NLS-1$
			setEnabledRuleNumberDescription(false);

			txtRuleNumber.setText(""); //$NON-NLS-1$
			setEnabledRuleNumber(false);

			txtExclusionRuleNumber.setText(""); //$NON-NLS-1$
			setEnabledExclusionRuleNumber(false);
		}

		super.performDefaults();
	}

	@Override
	public boolean performOk() {

		boolean isSaved = true;

		if (!isSupportedToolchain) {
			// On an unsupported toolchain nothing is validated or saved; the superclass result is
			// returned.
			return super.performOk();
		}

		// Validation runs only while the apply-rule combo is enabled, that is, with rule check on
		// and compiler-page settings off; otherwise the rule fields are saved unchecked. A failed
		// rule-number check skips the file check, so at most one message is queued.
		if (!cbApplyRule.isEnabled()) {
			isSaved = true;
		} else if (!checkValidRuleNumbers() || !isDescriptionFileExisted()) {
			isSaved = false;
		}

		if (isSaved) {
			try {
				// The stored settings must be compared before saveSettings overwrites them, so the
				// marker check comes first.
				IResource resource = getElement().getAdapter(IResource.class);

				if (isChangedSettings()) {
					// As the setting's changed, clear old markers
					MisraCReporter.getInstance().deleteMarkers(resource, true);
				}

				// Every widget value is saved, including those of disabled controls, so a disabled
				// field keeps its last text in the stored settings.
				boolean isEnableMisraCRuleCheck = checkboxMisracRuleCheck.getSelection();

				SettingOptionBuilder settingOption = new SettingOptionBuilder()
						.isMisraCRuleCheck(isEnableMisraCRuleCheck)
						.isUseCompilerPageSetting(checkboxUseCompilerSetting.getSelection())
						.isMisraC2004(radioMISRAC2004.getSelection()).isMisraC2012(radioMISRAC2012.getSelection())
						.saveToFile(cbSaveToFile.getText()).outputFormat(cbOutputFormat.getText())
						.applyRule(cbApplyRule.getText()).ruleNumberDescriptionFile(txtRuleNumberDescription.getText())
						.ruleNumber(txtRuleNumber.getText()).exclusionRuleNumber(txtExclusionRuleNumber.getText());

				MisraCSettingController.getInstance().saveSettings(resource, settingOption);

				if (!isEnableMisraCRuleCheck) {

					// clear misra-c rule violation before
					MisraCReporter.getInstance().clearViolationList(resource);
				}
			} catch (Exception e) {

				// A failure while comparing, saving or clearing is logged, and the method returns
				// the superclass cancel result instead of the OK result.
				Activator.logError(e.toString(), e);
				return super.performCancel();
			}

			return super.performOk();
		}

		// Returning false keeps the page open after a validation message has been queued.
		return false;
	}

	/**
	 * Indicates the setting's changed.
	 * 
	 * @return true if the "User Compiler setting", "Misra-C2004 or Misra-C2012",
	 *         "Apply rule" were changed, otherwise false
	 */
	private boolean isChangedSettings() {

		// Reads the stored settings again, so the comparison is against what is currently saved
		// for this resource.
		SettingOptionBuilder option = MisraCSettingController.getInstance().getSettings(resource);

		// Only these three aspects count. A change to the save mode, output format, rule-number
		// lists or description file leaves the markers in place.
		if (isChangedUseCompilerSetting(option) || isChangedMISRAC2004(option) || isChangedApplyRule(option)) {
			return true;
		}

		return false;
	}

	/**
	 * Check to see the use compiler setting setting was changed or not.
	 * 
	 * @param option The MisraC options setting
	 * 
	 * @return true if it was changed, otherwise false
	 */
	private boolean isChangedUseCompilerSetting(SettingOptionBuilder option) {

		// check to see whether using compiler setting was changed or not
		if (checkboxUseCompilerSetting.isEnabled()
				&& option.isUseCompilerPageSetting() != checkboxUseCompilerSetting.getSelection()) {

			// A disabled checkbox, as when rule check is off, never counts as changed, whatever
			// its selection.
			return true;
		}

		return false;
	}

	/**
	 * Check to see the MisraC2004 was changed or not.
	 * 
	 * @param option The MisraC options setting
	 * 
	 * @return true if it was changed, otherwise false
	 */
	private boolean isChangedMISRAC2004(SettingOptionBuilder option) {

		// check MisraC setting
		if (radioMISRAC2004.isEnabled() && option.isMisraC2004() != radioMISRAC2004.getSelection()) {
			// Comparing the 2004 flag alone also covers 2012, because the two radios are
			// exclusive, and disabled radios never count. For example, a stored 2004 flag of true
			// with the 2012 radio now selected and enabled gives true.
			return true;
		}

		return false;
	}

	/**
	 * Check to see the applied rule was changed or not.
	 * 
	 * @param option The MisraC options setting
	 * 
	 * @return true if it was changed, otherwise false
	 */
	private boolean isChangedApplyRule(SettingOptionBuilder option) {

		// check applied rule
		if (cbApplyRule.isEnabled() && !option.getApplyRule().equalsIgnoreCase(cbApplyRule.getText())) {
			// The comparison ignores case, matching how the modes are compared elsewhere, and a
			// disabled combo never counts.
			return true;
		}

		return false;
	}

	/**
	 * Sets the enabled apply rule.
	 *
	 * @param enabled the new enabled apply rule
	 */
	private void setEnabledApplyRule(boolean enabled) {

		lblApplyRule.setEnabled(enabled);
		cbApplyRule.setEnabled(enabled);
	}

	/**
	 * Sets the enabled exclusion rule number.
	 *
	 * @param enabled the new enabled exclusion rule number
	 */
	private void setEnabledExclusionRuleNumber(boolean enabled) {

		// The label, text field and picker button switch together, and the text keeps its content
		// while disabled.
		lblExclusionRuleNumber.setEnabled(enabled);
		txtExclusionRuleNumber.setEnabled(enabled);
		btnExclusionRuleNumber.setEnabled(enabled);
	}

	/**
	 * Sets the enabled output directory.
	 *
	 * @param enabled the new enabled output directory
	 */
	private void setEnabledOutputDirectory(boolean enabled) {

		lblOutputDirectory.setEnabled(enabled);
		txtOutputDirectory.setEnabled(enabled);
	}

	/**
	 * Sets the enabled output format.
	 *
	 * @param enabled the new enabled output format
	 */
	private void setEnabledOutputFormat(boolean enabled) {

		lblOutputFormat.setEnabled(enabled);
		cbOutputFormat.setEnabled(enabled);
	}

	/**
	 * Sets the enabled rule number.
	 *
	 * @param enabled the new enabled rule number
	 */
	private void setEnabledRuleNumber(boolean enabled) {

		lblRuleNumber.setEnabled(enabled);
		txtRuleNumber.setEnabled(enabled);
		btnRuleNumber.setEnabled(enabled);
	}

	/**
	 * Sets the enabled rule number description.
	 *
	 * @param enabled the new enabled rule number description
	 */
	private void setEnabledRuleNumberDescription(boolean enabled) {

		lblRuleNumberDescription.setEnabled(enabled);
		txtRuleNumberDescription.setEnabled(enabled);
		btnBrowse.setEnabled(enabled);
	}

	/**
	 * Sets the enabled save to file.
	 *
	 * @param enabled the new enabled save to file
	 */
	private void setEnabledSaveToFile(boolean enabled) {

		lblSaveToFile.setEnabled(enabled);
		cbSaveToFile.setEnabled(enabled);
	}

	/**
	 * Gets the rule data.
	 *
	 * @return the rule data
	 */
	private Set<String> getRuleData() {

		// Returns null unless the mode is specified or ignore and a standard radio is selected.
		// The set comes from the toolchain utilities for this resource and the selected standard.
		Set<String> ruleData = null;

		if (cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_ApplySpecifiedRules)
				|| cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_IgnoreSpecifiedRules)) {

			if (radioMISRAC2004.getSelection()) {

				ruleData = VelratorMisraUtilities.getInstance().getRuleMisa2004ApplyAndIgnore(this.resource);
			} else if (radioMISRAC2012.getSelection()) {

				ruleData = VelratorMisraUtilities.getInstance().getRuleMisa2012ApplyAndIgnore(this.resource);
			}
		}

		return ruleData;
	}

	/**
	 * Gets the rule number from selected combo box.
	 *
	 * @return the rule number from selected combo box
	 */
	private String getRuleNumberFromSelectedComboBox() {

		// checkValidRuleNumbers splits the text of the field that matches the mode; the other two
		// modes give null.
		if (cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_ApplySpecifiedRules)) {

			return txtRuleNumber.getText();

		} else if (cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_IgnoreSpecifiedRules)) {

			return txtExclusionRuleNumber.getText();
		}

		return null;
	}

	/**
	 * Gets the selected component.
	 *
	 * @return the selected component
	 */
	private String getSelectedComponent() {

		// Names the field that appears in the validation message for the same two modes.
		if (cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_ApplySpecifiedRules)) {

			return Messages.MisraCPropertyPage_RuleNumber;

		} else if (cbApplyRule.getText().equalsIgnoreCase(Messages.MisraCPropertyPage_IgnoreSpecifiedRules)) {

			return Messages.MisraCPropertyPage_ExclusionRuleNumber;
		}

		return ""; //$NON-NLS-1$
	}
	
	@Override
	public void setVisible(boolean visible) {
		
		// The support check is repeated each time the page is shown. By then the Apply and Restore
		// Defaults buttons exist, so their enable state can be set.
		super.setVisible(visible);
		
		if (visible) {
			updateContents();
		}
	}
}

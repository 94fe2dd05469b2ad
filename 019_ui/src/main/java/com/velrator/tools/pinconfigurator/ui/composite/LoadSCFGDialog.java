/*
 * Lets the user pick an .scfg reference file and imports its pin assignments as the pin
 * configuration reference. The path field drives validation: its modify listener, attached in
 * createButtonBar, enables Finish only for an existing file ending in .scfg. On Finish,
 * loadReferenceFile parses the XML and checks the fspInfo deviceId against the current device,
 * asking the user on a mismatch. Then loadPinAssignment clears the reference, maps each pinItem to
 * a function combo item, and restores the previous name, core name and settings if an exception
 * escapes. Pins or functions that cannot be matched are collected and shown together after the
 * loop.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.ref.PincfgRefSupport;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.DOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadSCFGDialog extends TitleAreaDialog {
	/**
	 * Element and attribute names read from the .scfg document; each pinItem is read for its
	 * allocation (pin number) and id (function name) attributes.
	 */
	private static final String PIN_ITEM = "pinItem"; //$NON-NLS-1$
	private static final String PIN_ITEM_ALLOCATION = "allocation"; //$NON-NLS-1$
	private static final String PIN_ITEM_ID = "id"; //$NON-NLS-1$

	/**
	 * Only the first fspInfo element is read; its deviceId may hold several part numbers separated
	 * by commas, and coreName may be absent.
	 */
	private static final String FSP_INFO = "fspInfo"; //$NON-NLS-1$
	private static final String FSP_INFO_DEVICE_ID = "deviceId"; //$NON-NLS-1$
	private static final String FSP_INFO_CORE_NAME = "coreName"; //$NON-NLS-1$

	private static final int INITIAL_HEIGHT = 300;
	private static final int NUM_COLS = 3;
	private static final int MARGIN_WIDTH = 10;
	private static final int BUTTON_WIDTH_HINT = 120;

	private ModelWrapper modelWrapper;

	private Text txtPath;
	/**
	 * Starts as the configurator's working directory and serves as the FileDialog filter path;
	 * each browse overwrites it with the dialog's return value.
	 */
	private String filePath;

	public LoadSCFGDialog(Shell parentShell, ModelWrapper modelWrapper) {
		super(parentShell);
		setShellStyle(getShellStyle() | 0x100000 | SWT.RESIZE);
		this.modelWrapper = modelWrapper;
		filePath = PinConfigurator.getInstance(modelWrapper.getPinAllocator()).getWorkingDirectory().toString();
	}

	@Override
	protected Point getInitialSize() {
		// Only the height is fixed; the width still comes from the size the superclass computes.
		Point shellSize = super.getInitialSize();
		return new Point(shellSize.x, INITIAL_HEIGHT);
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.Reference_Pin_Dialog_Title);
		setMessage(Messages.Reference_Pin_Dialog_Message, IMessageProvider.NONE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.Reference_Pin_Toolitem_Text);
		// Create overall composite;
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create layout of grid with 3 columns
		GridLayout gdLayout = new GridLayout(NUM_COLS, false);
		gdLayout.marginWidth = MARGIN_WIDTH;
		container.setLayout(gdLayout);

		// Add configuration file label
		Label lblConfigFile = new Label(container, SWT.NONE);
		lblConfigFile.setText(Messages.Reference_Pin_Dialog_File_Label);

		// Add text field that show open file path
		txtPath = new Text(container, SWT.BORDER);
		txtPath.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		// Add button that open a file dialog to select SCFG file.
		Button browseBtn = new Button(container, SWT.NONE);
		GridData gdBtn = new GridData(GridData.FILL);
		gdBtn.widthHint = BUTTON_WIDTH_HINT;
		gdBtn.horizontalAlignment = GridData.FILL;
		browseBtn.setLayoutData(gdBtn);
		browseBtn.setText(Messages.Browse_Button);
		browseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String fileDir = null;
				// openFileDialog returns null on cancel, which leaves the typed path as it was;
				// setting the text fires the modify listener from createButtonBar, so a browsed
				// path is validated like a typed one.
				fileDir = openFileDialog();

				if (fileDir != null) {
					txtPath.setText(fileDir);
				}
			}
		});
		setHelpAvailable(false);
		return area;
	}

	/**
	 * Open a dialog to select a SCFG file
	 *
	 * @return filename in String type, null if no file is selected
	 */
	private String openFileDialog() {
		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		fd.setFilterPath(filePath);
		fd.setText(Messages.Reference_Pin_File_Dialog_Title);

		String[] filterExt = { "*.scfg" }; //$NON-NLS-1$
		fd.setFilterExtensions(filterExt);
		String[] filterName = { Messages.Reference_Pin_File_Dialog_SCFG };
		fd.setFilterNames(filterName);

		// FileDialog.open returns the chosen path, or null if the user cancels; the value is both
		// stored and returned.
		filePath = fd.open();
		return filePath;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control ret = super.createButtonBar(parent);
		// Added here rather than in createDialogArea because the listener uses the OK button, and
		// JFace builds the button bar only after the dialog area.
		txtPath.addModifyListener(event -> {
			File scfg = new File(txtPath.getText());
			// OK is disabled first and re-enabled only in the last branch, so any failed check
			// leaves it off. The suffix test is case-sensitive: 'pins.SCFG' is rejected. A path
			// 'pins.scfg' that does not exist passes the suffix test but fails exists().
			getButton(IDialogConstants.OK_ID).setEnabled(false);

			if (!txtPath.getText().endsWith(".scfg")) { //$NON-NLS-1$
				setMessage(Messages.Reference_Pin_Dialog_Incorrect_File_Message, IMessageProvider.ERROR);
			} else if (!scfg.exists()) {
				setMessage(Messages.Reference_Pin_Dialog_No_File_Message, IMessageProvider.ERROR);
			} else {
				setMessage(Messages.Reference_Pin_Dialog_Message, IMessageProvider.NONE);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
		return ret;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Finish starts disabled because the path field is empty until the user types or browses.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected void okPressed() {
		// The dialog closes only if loading succeeds; otherwise the error stays in the message
		// area and the dialog stays open. notifyDirty runs after the close.
		if (loadReferenceFile()) {
			super.okPressed();
			PinConfigurator.getInstance(modelWrapper.getFuncModelInfo()).notifyDirty();
		}
	}

	private boolean loadReferenceFile() {
		File scfg = new File(txtPath.getText());
		// A null document is reported as a load error. The device check comes before
		// loadPinAssignment, so declining a mismatch returns before the current reference is
		// cleared.
		Document doc = DOMUtil.getDocument(scfg);

		if (doc == null) {
			setMessage(Messages.Reference_Pin_Dialog_Load_Error_Message, IMessageProvider.ERROR);
			return false;
		} else if (!doLoadDevice(doc)) {
			setMessage(Messages.Reference_Pin_Dialog_Mismatch_Message, IMessageProvider.ERROR);
			return false;
		}

		// Also false when the file has no pinItem elements, which shows the same load error as an
		// unreadable file.
		boolean loadSuccess = loadPinAssignment(doc, scfg);
		if (!loadSuccess) {
			setMessage(Messages.Reference_Pin_Dialog_Load_Error_Message, IMessageProvider.ERROR);
		}
		return loadSuccess;
	}

	private boolean doLoadDevice(Document doc) {
		NodeList nodeList = doc.getElementsByTagName(FSP_INFO);
		String currentDeviceId = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevPartNum();

		// '-' is what the confirmation dialog shows when the file has no fspInfo element; in that
		// case the user is always asked.
		String partNums = "-"; //$NON-NLS-1$

		if (nodeList.getLength() > 0) {
			Node fspNode = nodeList.item(0);
			partNums = fspNode.getAttributes().getNamedItem(FSP_INFO_DEVICE_ID).getNodeValue();

			// Example: deviceId 'A,B' with current part number 'B' matches the second entry and
			// returns without asking. Matching is exact and case-sensitive, and entries are not
			// trimmed, so 'A, B' yields ' B'.
			for (String partNum : partNums.split(",")) {//$NON-NLS-1$
				if (currentDeviceId.equals(partNum)) {
					// DeviceId is the same, the configuration is compatible so return.
					return true;
				}
			}
		}

		// On a mismatch the user decides: OK continues the import, and any other result aborts it.
		ConfirmLoadDTSiConfigDialog deviceConfirmationDialog = new ConfirmLoadDTSiConfigDialog(getShell(),
				partNums, currentDeviceId);
		int res = deviceConfirmationDialog.open();

		if (res == Window.OK) {
			return true;
		}

		return false;
	}

	/**
	 * Returns an empty string when there is no fspInfo element or it has no coreName attribute.
	 */
	private String loadCoreName(Document doc) {
		NodeList nodeList = doc.getElementsByTagName(FSP_INFO);
		if (nodeList.getLength() <= 0) {
			return ""; //$NON-NLS-1$
		}

		Node fspNode = nodeList.item(0);
		Node coreName = fspNode.getAttributes().getNamedItem(FSP_INFO_CORE_NAME);
		return coreName == null ? "" : coreName.getNodeValue(); //$NON-NLS-1$
	}

	private boolean loadPinAssignment(Document doc, File scfg) {
		NodeList nodeList = doc.getElementsByTagName(PIN_ITEM);
		if (nodeList.getLength() <= 0) {
			return false;
		}

		// Obtained as an adapter from the PinConfigurator instance for the function model info and
		// cast to the concrete PincfgRefSupport.
		PincfgRefSupport pincfgRefSupport = (PincfgRefSupport) PinConfigurator
				.getInstance(modelWrapper.getFuncModelInfo()).getAdapter(IPincfgRefSupport.class);
		PinAllocator pinAllocator = modelWrapper.getPinAllocator();

		Map<String, FuncComboItem> comboItemMap = modelWrapper.getFuncModelInfo().getComboItemMap();
		// Backup old settings in case of failure
		String oldName = pincfgRefSupport.getPincfgRef().getName();
		String oldCoreName = pincfgRefSupport.getPincfgRef().getCoreName();
		// The settings map is copied before clean() empties the live one. The finally block also
		// passes this copy to notifyPincfgRefChanged as the previous state.
		Map<String, String> oldSettings = new HashMap<>(pincfgRefSupport.getPincfgRefSettings());

		// From here on the reference is empty; an exception in the try block puts back the
		// backed-up name, core name and settings before rethrowing.
		pincfgRefSupport.clean();
		boolean success = false;

		try {
			// Load file name reference and coreName
			String filename = scfg.getName();
			pincfgRefSupport.getPincfgRef().setName(filename);
			pincfgRefSupport.getPincfgRef().setCoreName(loadCoreName(doc));
			List<String> errorList = new ArrayList<>();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node childNode = nodeList.item(i);
				String pinNum = childNode.getAttributes().getNamedItem(PIN_ITEM_ALLOCATION).getNodeValue();
				String id = childNode.getAttributes().getNamedItem(PIN_ITEM_ID).getNodeValue();

				// Everything from the first '$' on is dropped, so 'A$B' becomes 'A'.
				if (pinNum.contains("$")) { //$NON-NLS-1$
					pinNum = pinNum.split("\\$")[0]; //$NON-NLS-1$
				}

				String deviceName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
				// For one specific device name, ids of the form P, one letter A or B or one digit,
				// underscore, one digit lose the underscore before name matching; for example
				// 'PA_3' becomes 'PA3'.
				if ("RZV2H".equals(deviceName) && id != null  //$NON-NLS-1$
						&& id.matches("P[A-B0-9]_\\d")) { //$NON-NLS-1$
					id = id.replace("_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (pinAllocator.getPinInfo(pinNum) != null) {
					// Match function using function's name instead of ID
					FuncComboItem comboItem = null;
					for (FuncInfo fInfo : pinAllocator.getPinInfo(pinNum).getPinFuns()) {
						// The first function on the pin whose name equals id, ignoring case, wins.
						// Its combo item is looked up by function id in the combo item map; when
						// the map has no entry, the GPIO type item of the configuration with that
						// id is used.
						if (fInfo.getName().compareToIgnoreCase(id) == 0) {
							String funcInfoId = fInfo.getId();
							comboItem = comboItemMap.get(funcInfoId) == null
									? modelWrapper.getFuncModelInfo().getConfiguration(funcInfoId)
											.getGPIOTypeItem()
									: comboItemMap.get(funcInfoId);
							break;
						}
					}

					if (comboItem != null) {
						String altId = comboItem.getId();
						String configurationId = comboItem.getConfiguration().getId();

						// Stores the match in the reference settings as configuration id mapped to
						// alternative id.
						pincfgRefSupport.addPincfgRefSetting(configurationId, altId);
					} else {
						// A pin that exists but has no matching function is reported and also kept
						// through addImportedPins with its id; an unknown pin is only reported.
						errorList.add(String.format(
								Messages.Reference_Pin_Function_Not_Available_Message, id, pinNum));

						pincfgRefSupport.addImportedPins(pinNum, id);
					}
				} else {
					errorList.add(
							String.format(Messages.Reference_Pin_Pin_Not_Available_Message, pinNum));
				}
			}

			// All problems appear in one dialog after the loop. They do not fail the load, which
			// still returns true.
			if (!errorList.isEmpty()) {
				PinRestoreFailureDialog importDlg = new PinRestoreFailureDialog(getShell(), errorList);
				importDlg.open();
			}

			// The finally block runs on both success and exception, so listeners are notified
			// either way, with the backed-up settings as the old state.
			success = true;
			return success;
		} catch (Exception e) {
			pincfgRefSupport.clean();
			pincfgRefSupport.getPincfgRef().setName(oldName);
			pincfgRefSupport.getPincfgRef().setCoreName(oldCoreName);
			pincfgRefSupport.addPincfgRefSettings(oldSettings);
			throw e;
		} finally {
			// Loading done, notify components relevant to the change
			pincfgRefSupport.notifyPincfgRefChanged(oldSettings);
		}
	}
}

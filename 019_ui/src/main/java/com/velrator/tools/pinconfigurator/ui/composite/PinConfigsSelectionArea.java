/*
 * Builds one row with a read-only combo of the model's pin configurations and buttons that add,
 * rename, remove, merge, import and export them. Each button runs a dialog or model call and, if
 * it took effect, calls changed. changed tells the configurator of the model's pin allocator, then
 * refreshes the combo and button states and passes the model's function info to the hooked
 * listeners. createContents must run before refresh, since refresh uses the combo and buttons it
 * creates.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IDataChangeListener;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Selects the pin configuration shown in the editor, and adds, renames, removes, merges,
 * imports and exports pin configurations; those to export are the ones the user checks. Every
 * change of the configurations marks the configurator dirty and is handed to the hooked listeners.
 */
public class PinConfigsSelectionArea {

	private ModelWrapper modelWrapper;

	private Combo configCombo;

	private Button removeButton;

	private Button mergeButton;

	/**
	 * Listeners are never removed, and a listener hooked twice is notified twice.
	 */
	private List<IDataChangeListener> listeners = new ArrayList<>();

	public PinConfigsSelectionArea(ModelWrapper modelWrapper) {
		this.modelWrapper = modelWrapper;
	}

	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Seven columns hold the combo and the six buttons in a single row.
		composite.setLayout(new GridLayout(7, false));

		configCombo = new Combo(composite, SWT.READ_ONLY);
		GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The combo takes spare width but asks for about 150 pixels.
		gdCombo.widthHint = 150;
		configCombo.setLayoutData(gdCombo);
		// The combo lists the configurations in the model's order, so an index picks the same one.
		configCombo.addListener(SWT.Selection, event -> {
			// The index refers to a fresh copy of the model's list in the same order. changed runs
			// even when only the selection moved, so notifyDirty fires on a plain switch too.
			modelWrapper.getPinConfigSet().selectPinConfig(getPinConfigs().get(configCombo.getSelectionIndex()));
			changed();
		});

		createButton(composite, Messages.Add_Button, event -> {
			// Add passes null where Rename passes the selected configuration; only OK counts as a
			// change.
			if (new ConfigurationNameDialog(composite.getShell(), modelWrapper, null).open() == Window.OK) {
				changed();
			}
		});
		createButton(composite, Messages.Rename_Button, event -> {
			if (new ConfigurationNameDialog(composite.getShell(), modelWrapper,
					modelWrapper.getPinConfigSet().getSelectedPinConfig()).open() == Window.OK) {
				changed();
			}
		});
		removeButton = createButton(composite, Messages.Remove_Button, event -> {
			if (MessageDialog.openQuestion(composite.getShell(), Messages.RemovePinconfigurationConfirm_Title,
					Messages.RemovePinconfigurationConfirm_Text)) {
				// Removing the selected configuration selects none, so the first one left is selected.
				modelWrapper.getPinConfigSet().remove(modelWrapper.getPinConfigSet().getSelectedPinConfig().getName());
				// get(0) relies on refresh having disabled this button while one configuration
				// exists, so at least one is left after the removal.
				modelWrapper.getPinConfigSet().selectPinConfig(getPinConfigs().get(0));
				changed();
			}
		});
		mergeButton = createButton(composite, Messages.Merge_Button, event -> {
			// The dialog gets the selected configuration and the whole set to compare it with.
			if (new PinCompareDialog(composite.getShell(), modelWrapper, modelWrapper.getPinConfigSet().getSelectedPinConfig(),
					modelWrapper.getPinConfigSet().getPinConfigs()).open() == Window.OK) {
				changed();
			}
		});
		createButton(composite, Messages.Import_Button, event -> {
			ImportDialog importDialog = new ImportDialog(composite.getShell(), modelWrapper);
			// An import confirmed with OK that changed nothing skips changed, so the configurator
			// is not made dirty.
			if (importDialog.open() == Window.OK && importDialog.hasChanged()) {
				changed();
			}
		});
		createButton(composite, Messages.Export_Button, event -> {
			// The user checks the configurations to export; the one shown is checked to begin with.
			ListSelectionDialog choice = ListSelectionDialog.of(getPinConfigs())
					.contentProvider(ArrayContentProvider.getInstance())
					.labelProvider(LabelProvider.createTextProvider(config -> ((PinConfig) config).getName()))
					.title(Messages.ConfigurationExport_Title).message(Messages.PinConfigurations_Label)
					.preselect(modelWrapper.getPinConfigSet().getSelectedPinConfig()).create(composite.getShell());
			// Cancelling, or confirming with nothing checked, exports nothing.
			if (choice.open() == Window.OK && choice.getResult().length > 0) {
				// The dialog returns Object[], so each entry is cast back; toList gives an
				// unmodifiable list.
				List<PinConfig> chosen = Arrays.stream(choice.getResult()).map(PinConfig.class::cast).toList();
				new ExportDialog(composite.getShell(), modelWrapper, chosen).open();
			}
		});

		// Fills the combo and sets the button states for the first time without notifying
		// listeners.
		refresh(false);
		return composite;
	}

	/**
	 * Shows the configurations of the model; with notify the hooked listeners are told as well.
	 */
	public void refresh(boolean notify) {
		List<PinConfig> pinConfigs = getPinConfigs();
		configCombo.setItems(pinConfigs.stream().map(PinConfig::getName).toArray(String[]::new));
		// indexOf gives -1 when the selected configuration is missing from the list or none is
		// selected, and SWT ignores an out-of-range index, so the combo then shows no selection
		// after setItems cleared it.
		configCombo.select(pinConfigs.indexOf(modelWrapper.getPinConfigSet().getSelectedPinConfig()));
		// Lets the parent lay out again, so the combo can resize to the new names.
		configCombo.requestLayout();
		// The last configuration cannot be removed, and merging needs a second one.
		removeButton.setEnabled(pinConfigs.size() > 1);
		mergeButton.setEnabled(pinConfigs.size() > 1);
		if (notify) {
			// Listeners are told in the order they were hooked.
			listeners.forEach(listener -> listener.dataChanged(modelWrapper.getFuncModelInfo()));
		}
	}

	public void hookListener(IDataChangeListener listener) {
		listeners.add(listener);
	}

	private List<PinConfig> getPinConfigs() {
		// A copy, so changes the model makes while a handler runs cannot shift the list being
		// indexed.
		return new ArrayList<>(modelWrapper.getPinConfigSet().getPinConfigs());
	}

	private Button createButton(Composite parent, String text, Listener listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, listener);
		return button;
	}

	/**
	 * The configurations changed: the configurator becomes dirty and the views follow.
	 */
	private void changed() {
		// The configurator is looked up by the model's pin allocator on every change.
		PinConfigurator pincfg = PinConfigurator.getInstance(modelWrapper.getPinAllocator());
		pincfg.notifyDirty();
		pincfg.notifyPinConfigurationChanged();
		// The UI refresh and the listeners come last, after the configurator has been told.
		refresh(true);
	}
}

/*
 * Builds a checkbox and a symbol text field bound to the model's currently selected PinConfig.
 * createContents must run before refresh, because refresh uses the widgets and listeners that
 * createContents creates. User edits write straight into the selected config and refresh a
 * decorator that flags an invalid symbol (error) or one shared with another active config
 * (warning). Each edit then tells the configurator that the state is dirty and that errors and the
 * configuration changed. refresh reloads the widgets from the model with the listeners detached,
 * so a reload neither writes back nor notifies.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTip;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class PinCodeConfigArea {
	/**
	 * Horizontal offset in pixels of the tooltip from the left edge of the field's client area;
	 * the tooltip sits just below the field.
	 */
	private static final int X_SHIFT = 16;

	private static final String INVALID_SYMBOL = Messages.Pins_EnterValidIdentifier;
	private static final String DUPLICATED_SYMBOL = Messages.Pins_SymbolNotUnique;

	private ModelWrapper modelWrapper;

	// Components
	private Button activeCheckBox;
	private Text symbolTextBox;
	private ControlDecoration symbolTextDecorator;

	// Resources
	private Image errorIcon;
	private Image warningIcon;

	// Listeners
	private ModifyListener modifyListener;
	/**
	 * Optional listener set by setModifyListener, called after each symbol edit has been stored
	 * and notified; a later call replaces it.
	 */
	private ModifyListener externalModifyListener;
	private SelectionListener selectionListener;

	public PinCodeConfigArea(ModelWrapper modelWrapper) {
		this.modelWrapper = modelWrapper;
		errorIcon = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui",
				"resources/ui/error.png");

		warningIcon = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui",
				"resources/ui/warn.png");
	}

	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		activeCheckBox = new Button(composite, SWT.CHECK);
		activeCheckBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		activeCheckBox.setText(Messages.Pins_CodeGenBoxLabel);

		symbolTextBox = new Text(composite, SWT.BORDER);
		GridData gdSymbolTextBox = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSymbolTextBox.widthHint = 150;
		symbolTextBox.setLayoutData(gdSymbolTextBox);

		symbolTextDecorator = new ControlDecoration(symbolTextBox, SWT.RIGHT);
		IdentifierToolTip toolTip = new IdentifierToolTip(parent.getShell(), SWT.ICON_ERROR);
		Listener hideToolTip = event -> {
			toolTip.hide();
		};

		// Hides the tooltip when focus leaves the field, so it does not stay on screen.
		symbolTextBox.addListener(SWT.FocusOut, hideToolTip);

		modifyListener = event -> {
			String symbol = symbolTextBox.getText();
			// The symbol is stored before the decorator refresh, because isSymbolDuplicated reads
			// the symbols from the model's configs.
			modelWrapper.getPinConfigSet().getSelectedPinConfig().setSymbol(symbol);

			refreshDecorator(symbol, true);

			boolean valid = IdentifierValidator.validate(symbol);

			// The tooltip appears only for an invalid symbol while the field has focus; a
			// duplicate gets the decorator warning but no tooltip.
			if (!valid && symbolTextBox.isFocusControl()) {
				Rectangle bounds = symbolTextBox.getClientArea();
				toolTip.setLocation(symbolTextBox,
						new Point(bounds.x + X_SHIFT, bounds.y + bounds.height));
				toolTip.show(IdentifierToolTip.INFO_INVALID);
			} else {
				toolTip.hide();
			}

			notifyPropertyChanged();
			if (externalModifyListener != null) {
				externalModifyListener.modifyText(event);
			}
		};

		selectionListener = SelectionListener.widgetSelectedAdapter(event -> {
			PinConfig config  = modelWrapper.getPinConfigSet().getSelectedPinConfig();
			boolean active = activeCheckBox.getSelection();
			config.setActive(active);

			symbolTextBox.setEnabled(active);

			// Unchecking hides the decorator whatever the symbol; checking runs the checks again
			// on the stored symbol.
			refreshDecorator(config.getSymbol(), active);

			notifyPropertyChanged();
		});

		// First load, without notification; this also attaches both listeners for the first time.
		refresh(false);

		return composite;
	}

	public void refresh(boolean notify) {
		PinConfig config = modelWrapper.getPinConfigSet().getSelectedPinConfig();
		// Detached so that setText and setSelection below do not write the same values back to the
		// model or fire notifications.
		symbolTextBox.removeModifyListener(modifyListener);
		activeCheckBox.removeSelectionListener(selectionListener);

		symbolTextBox.setText(config.getSymbol());
		refreshDecorator(config.getSymbol(), config.getActive());
		activeCheckBox.setSelection(config.getActive());

		symbolTextBox.setEnabled(config.getActive());

		symbolTextBox.addModifyListener(modifyListener);
		activeCheckBox.addSelectionListener(selectionListener);

		if (notify) {
			notifyPropertyChanged();
		}
	}

	public void setModifyListener(ModifyListener listener) {
		externalModifyListener = listener;
	}

	private void notifyPropertyChanged() {
		PinConfigurator pincfg = PinConfigurator.getInstance(modelWrapper.getPinAllocator());
		pincfg.notifyDirty();

		pincfg.notifyErrorChanged();

		pincfg.notifyPinConfigurationChanged();
	}

	private boolean isSymbolDuplicated(String symbol) {
		// Counts active configs, the selected one included, whose symbol equals this one; more
		// than one means another active config shares it. Example: active symbols a, a, b give a
		// count of 2 for 'a'. Inactive configs are ignored.
		if (modelWrapper.getPinConfigSet().getPinConfigs().stream()
				.filter(PinConfig::getActive).
				map(PinConfig::getSymbol).
				filter(symbol::equals).count() > 1) {
			return true;
		}
		return false;
	}

	private void refreshDecorator(String symbol, boolean active) {
		// Invalid takes precedence over duplicated, so a symbol that is both shows only the error.
		if (active && !IdentifierValidator.validate(symbol)) {
			symbolTextDecorator.setDescriptionText(INVALID_SYMBOL);
			symbolTextDecorator.setImage(errorIcon);
			symbolTextDecorator.show();
		} else if (active && isSymbolDuplicated(symbol)) {
			symbolTextDecorator.setDescriptionText(DUPLICATED_SYMBOL);
			symbolTextDecorator.setImage(warningIcon);
			symbolTextDecorator.show();
		} else {
			symbolTextDecorator.hide();
		}
	}
}

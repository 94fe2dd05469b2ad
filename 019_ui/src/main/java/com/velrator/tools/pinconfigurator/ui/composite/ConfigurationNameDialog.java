/*
 * Prompts for a pin configuration name, then either renames the given PinConfig or, when none was
 * given, creates a new one in the model. A modify listener on the text field checks each edit: an
 * empty name or one already used by a config in the model's config set shows a wrapped error label
 * and disables OK. The listener is attached in createButtonBar rather than in createDialogArea
 * because it needs the OK button, which exists only once the button bar is built. Setting the
 * initial text right after attaching it runs the check once, so the starting name is validated
 * too.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinSymbolResolver;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigurationNameDialog extends Dialog {
	
	private PinConfig pinCfg;
	private ModelWrapper modelWrapper;
	private Text txtName;
	private Label lblErrorLabel;
	private String errorMessage;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ConfigurationNameDialog(Shell parentShell, ModelWrapper modelWrapper, PinConfig pinCfg) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.pinCfg = pinCfg;
		this.modelWrapper = modelWrapper;
		errorMessage = "";
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		getShell().setText(Messages.ConfigurationName_Title);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;
		
		Label lblNewName = new Label(container, SWT.NONE);
		lblNewName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewName.setText(Messages.NewName_Label);

		txtName = new Text(container, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Empty filler label takes the first grid column, so the error label lines up under the
		// text field in the second column.
		new Label(container, SWT.NONE);
		
		lblErrorLabel = new Label(container, SWT.WRAP);
		GridData layoutData = new GridData(256, SWT.TOP, true, false, 1, 1);
		lblErrorLabel.setLayoutData(layoutData);
		lblErrorLabel.setVisible(false);
		
		
		getShell().requestLayout();
		return container;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control ret = super.createButtonBar(parent);
		txtName.addModifyListener((event) -> {
			// An existing config's own name is also in the set, so an unchanged name is reported
			// as taken until it is edited.
			if (txtName.getText().isEmpty()) {
				errorMessage = Messages.CannotEmpty_ErrorMessage;
            } else if (isExistingName(txtName.getText())) {
				errorMessage = MessageFormat.format(Messages.ExistedName_Error, txtName.getText());
            } else {
            	errorMessage = "";
            }
			
			if (errorMessage.isEmpty()) {
				lblErrorLabel.setVisible(false);
            } else {
            	lblErrorLabel.setVisible(true);
            	lblErrorLabel.setText(errorMessage);
            }
			// Safe to look up here because super.createButtonBar has already created the OK
			// button.
			getButton(IDialogConstants.OK_ID).setEnabled(errorMessage.isEmpty());
			lblErrorLabel.requestLayout();
		});
		if(pinCfg != null)
		{
			// Setting the text fires the listener above, so the OK button and error label start
			// out matching this name.
			txtName.setText(pinCfg.getName());
		} else {
			txtName.setText("New Configuration");
		}
		return ret;
	}
	
	/**
	 * Linear scan over every config in the set. A null model wrapper means no name counts as
	 * taken.
	 */
	private boolean isExistingName(String name) {
		if (modelWrapper != null) {
			for (PinConfig pinConfig : modelWrapper.getPinConfigSet().getPinConfigs()) {
				if (name.equals(pinConfig.getName())) {								
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// A null pinCfg means create mode: the new config is added to the set, gets the default
		// configuration's settings, and is made active.
		if (pinCfg == null) {
			PinConfig defaultPinSetting = modelWrapper.getPinConfigSet().getDefaultPinConfiguration();

			PinConfig newpinCfg = new PinConfig(txtName.getText(), modelWrapper);
			modelWrapper.getPinConfigSet().add(newpinCfg);
			newpinCfg.copyFrom(defaultPinSetting);
			newpinCfg.setActive(true);
			// The symbol is resolved against the whole config set, which by now includes the new
			// config. "g_bsp_pin_cfg" is the base when the copied symbol is empty.
			newpinCfg.setSymbol(PinSymbolResolver.resolve(newpinCfg.getSymbol().isEmpty() ? "g_bsp_pin_cfg" : newpinCfg.getSymbol(),
					modelWrapper.getPinConfigSet()));
			
		} else {
			pinCfg.setName(txtName.getText());
		}
		super.okPressed();
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	 protected void createButtonsForButtonBar(Composite parent)
  {
    // Only OK is created, so the dialog offers no Cancel button.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }

	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {

		Point point = super.getInitialSize();
		point.x = convertHorizontalDLUsToPixels(250);
		// The red error colour is applied here, once the error label already exists.
		lblErrorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		return point;

	}
}

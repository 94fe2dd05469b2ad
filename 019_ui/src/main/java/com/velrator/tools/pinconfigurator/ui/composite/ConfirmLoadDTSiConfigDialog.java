/*
 * Asks the user to confirm an import when the imported device IDs differ from the current device's
 * ID. It offers OK and Cancel, and the caller reads which one was pressed from the dialog's return
 * code.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmLoadDTSiConfigDialog extends Dialog
{

	private String importedDeviceIds;
	private String currentDeviceId;

	public ConfirmLoadDTSiConfigDialog(Shell parentShell, String importedDeviceIds, String currentDeviceId)
	{
		super(parentShell);
		this.importedDeviceIds = importedDeviceIds;
		this.currentDeviceId = currentDeviceId;
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		getShell().setText("Confirm Import Operation");
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		Label infoLabel = new Label(container, SWT.WRAP);
		GridData layoutData = new GridData(256, SWT.TOP, true, false, 1, 1);
		infoLabel.setLayoutData(layoutData);
		// Argument order matters to the message format: current device ID first, then the imported
		// IDs.
		infoLabel.setText(String.format(Messages.Reference_Pin_Dialog_Mismatch_Confirm_Message, currentDeviceId, importedDeviceIds));

		getShell().requestLayout();
		return container;
	}

	/**
	 * Create contents of the button bar.
	 *
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize()
	{
		Point point = super.getInitialSize();
		point.x = convertHorizontalDLUsToPixels(300);
		// Fixed size of 300 by 120 dialog units, instead of the size computed from the contents.
		point.y = convertVerticalDLUsToPixels(120);
		return point;
	}
}

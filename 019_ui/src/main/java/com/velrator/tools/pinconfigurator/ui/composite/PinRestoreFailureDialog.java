/*
 * Shows restore failures as lines in one scrollable, read-only list with a single Close button.
 * Each constructor sets only some of the three sources, and null sources are skipped. Lines appear
 * in this order: messageList items, one line per failed pin, then message.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PinRestoreFailureDialog extends Dialog {
	private String message;
	private Set<String> failedPins;
	private List<String> messageList;

	protected PinRestoreFailureDialog(Shell parentShell, Set<String> failedPins) {
		super(parentShell);
		this.failedPins = failedPins;
	}

	protected PinRestoreFailureDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
	}

	protected PinRestoreFailureDialog(Shell parentShell, String message, Set<String> failedPins) {
		super(parentShell);
		this.message = message;
		this.failedPins = failedPins;
	}

	protected PinRestoreFailureDialog(Shell parentShell, List<String> messageList) {
		super(parentShell);
		// Copies the list, so later changes by the caller do not change what the dialog shows.
		this.messageList = new ArrayList<>(messageList);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);

		org.eclipse.swt.widgets.List errorMessageList = new org.eclipse.swt.widgets.List(container,
				SWT.BORDER | SWT.V_SCROLL);
		// Only the list constructor sets messageList, so it is null for the others.
		if (messageList != null && !messageList.isEmpty()) {
			messageList.forEach(errorMessageList::add);
		}

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Changing the layout after setLayout still takes effect, because layout happens when the
		// dialog is shown.
		layout.marginWidth = 2;
		layout.horizontalSpacing = 2;
		gridData.heightHint = 150;
		errorMessageList.setLayoutData(gridData);

		if (failedPins != null) {
			// The order of pin lines follows the iteration order of the set that was passed in.
			for (String failedPin : failedPins) {
				errorMessageList.add("Pin " + failedPin + " could not be restored.");
			}
		}
		if (message != null) {
			errorMessageList.add(message);
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Dialog's default button handling only acts on the OK and Cancel ids, so this
				// listener is what closes the dialog for the Close id.
				close();
			}
		});
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Pin Restore Failure");
	}

	@Override
	protected boolean isResizable() {
		// Lets the user enlarge the dialog; the list fills and grows with it.
		return true;
	}

}

// Stand-in for the IDE maker's account preference page (id com.velrator.myrenesas.preference.page, which the Smart
// Browser's preference page links to): shows who is signed in to the account stand-in, signs in and out.
package com.velrator.myrenesas;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MyVelratorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private Label state;
	private Button signIn;
	private Button signOut;

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(2, false));
		state = new Label(page, SWT.NONE);
		state.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		signIn = new Button(page, SWT.PUSH);
		signIn.setText("Sign in..."); //$NON-NLS-1$
		signIn.addListener(SWT.Selection, e -> {
			new MyVelrator().login(getShell(), true);
			update();
		});
		signOut = new Button(page, SWT.PUSH);
		signOut.setText("Sign out"); //$NON-NLS-1$
		signOut.addListener(SWT.Selection, e -> {
			MyVelrator.logout();
			update();
		});
		update();
		return page;
	}

	private void update() {
		String user = MyVelrator.getUser();
		state.setText(user == null ? "Not signed in." : "Signed in as " + user + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		signOut.setEnabled(user != null);
		state.getParent().layout();
	}
}

/*
 * Holds one static read-only, wrapping, scrollable text. createDetailsField must run first.
 * setText does nothing before that or after disposal, and it shows null as empty text.
 */
package com.velrator.tools.fitconfigurator.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only text under the module tables that shows the dependencies and details of the module
 * chosen last.
 */
public class DetailsComponent {

	public static Text details;

	private DetailsComponent() {
	}

	public static void createDetailsField(Composite parent) {
		details = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd.heightHint = 70;
		details.setLayoutData(gd);
	}

	public static void setText(String text) {
		if (details != null && !details.isDisposed()) {
			details.setText(text == null ? "" : text); //$NON-NLS-1$
		}
	}
}

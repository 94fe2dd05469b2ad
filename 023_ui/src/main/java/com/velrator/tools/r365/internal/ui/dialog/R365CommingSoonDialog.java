/*
 * Shows a borderless, always-on-top popup announcing that the service is coming soon, with a link
 * to an information page. It reuses SignInDialog's placement beside the anchoring control, its
 * close-on-deactivate behavior and its hidden button bar. It replaces the whole dialog area, so
 * the sign-in callback, passed as null, is never reached.
 */
package com.velrator.tools.r365.internal.ui.dialog;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class R365CommingSoonDialog extends SignInDialog {

    /**
     * Used when the system property below is unset.
     */
    private static final String VELRATOR_365_LINK = "https://portal.example/en/platform-info";
    // Setting: the information page (default: VELRATOR_365_LINK).
    private static final String SYSTEM_PROPERTY_INFO_URL = "com.velrator.r365.infoUrl";

    public R365CommingSoonDialog(Control parentControl) {
        // Passes no parent shell and no sign-in action; only the anchoring control matters here.
        super(null, parentControl, null);
        setShellStyle(SWT.NO_TRIM | SWT.ON_TOP);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Built directly on the parent instead of through super.createDialogArea, so none of
        // SignInDialog's content appears.
        var mainArea = new Composite(parent, SWT.BORDER);
        mainArea.setLayout(new GridLayout(1, false));
        mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var container = new Composite(mainArea, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var logoLabel = new Label(container, SWT.CENTER);
        logoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        logoLabel.setImage(R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_VELRATOR));
        logoLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var r365Link = new Label(container, SWT.NONE);
        r365Link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        r365Link.setText(R365Messages.r365CommingSoonDialog_Velrator365CommingSoon);
        r365Link.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        // The separator and the link sit in mainArea, below the white container that holds the
        // logo and text.
        var separator = new Label(mainArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        var sepData = new GridData(GridData.FILL_HORIZONTAL);
        sepData.horizontalSpan = 1;
        sepData.verticalIndent = 5;
        separator.setLayoutData(sepData);

        var whatIsR365Link = new Link(mainArea, SWT.NO_FOCUS);
        whatIsR365Link.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        whatIsR365Link.setText(R365Messages.r365CommingSoonDialog_WhatIsVelrator365);
        whatIsR365Link.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // The property is read at click time, so changing it takes effect without reopening the
        // dialog; Program.launch hands the address to the operating system's default handler.
        whatIsR365Link.addListener(SWT.Selection, e -> Program.launch(System.getProperty(SYSTEM_PROPERTY_INFO_URL, VELRATOR_365_LINK)));

        return mainArea;
    }
}

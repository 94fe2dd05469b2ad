/*
 * Shows a borderless popup anchored under a control, offering links to sign in or register.
 * Clicking the sign-in anchor runs the supplied callback, and the register anchor opens a
 * registration page through the system's default handler. The popup closes as soon as it loses
 * activation, and its button bar is hidden, so it has no OK or Cancel buttons.
 */
package com.velrator.tools.r365.internal.ui.dialog;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class SignInDialog extends Dialog {

    private static final String REGISTER_LINK = "https://portal.example/en/gur/ssoRegisterUser.do";
    // Setting: the registration page (default: REGISTER_LINK).
    private static final String SYSTEM_PROPERTY_REGISTER_URL = "com.velrator.r365.registerUrl";
    /**
     * Pixels added to the link's measured width; a measured width of 180 gives a width hint of
     * 185.
     */
    private static final int LINK_WIDTH_EXTEND = 5;

    /**
     * The control the popup is positioned against; it must have a parent, because its bounds are
     * converted through that parent.
     */
    private Control parentControl;
    private Runnable signIn;

    public SignInDialog(Shell parentShell, Control parentControl, Runnable signIn) {
        super(parentShell);
        this.parentControl = parentControl;
        this.signIn = signIn;
        setShellStyle(SWT.NO_TRIM | SWT.ON_TOP);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // super.createDialogArea supplies the standard dialog composite, and its layout is
        // replaced with a single column.
        var container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var mainArea = new Composite(container, SWT.BORDER);
        mainArea.setLayout(new GridLayout(1, false));
        mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var logoLabel = new Label(mainArea, SWT.CENTER);
        logoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        logoLabel.setImage(R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_R365_64));
        logoLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var signInLink = new Link(mainArea, SWT.NONE);
        signInLink.setText(R365Messages.signInDialog_SignInOrRegister);
        var size = signInLink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        var gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        gridData.widthHint = size.x + LINK_WIDTH_EXTEND;
        signInLink.setLayoutData(gridData);
        signInLink.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        var separator = new Label(mainArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        var sepData = new GridData(GridData.FILL_HORIZONTAL);
        sepData.horizontalSpan = 1;
        sepData.verticalIndent = 5;
        separator.setLayoutData(sepData);

        signInLink.addListener(SWT.Selection, e -> {
            // For an SWT Link, e.text is the clicked anchor's href, or its text when it has no
            // href, so the message markup must keep anchors whose value equals these two strings.
            if (e.text.equals(R365Messages.signInDialog_SignIn)) {
                signIn.run();
            } else if (e.text.equals(R365Messages.signInDialog_Register)) {
                Program.launch(System.getProperty(SYSTEM_PROPERTY_REGISTER_URL, REGISTER_LINK));
            }
        });

        return container;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // getBounds is relative to the parent, hence the conversion to display coordinates.
        var itemBounds = parentControl.getBounds();
        var itemLocation = parentControl.getParent().toDisplay(itemBounds.x, itemBounds.y);

        // Aligns the popup's right edge with the control's right edge, just below it. For example,
        // a control at display (100, 50) sized 80x20 with a 200-pixel-wide popup gives (-20, 70).
        return new Point(itemLocation.x + itemBounds.width - initialSize.x, itemLocation.y + itemBounds.height);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setData(false);

        // Closing on deactivation means a click anywhere else dismisses the popup.
        newShell.addListener(SWT.Deactivate, e -> close());

        var itemBounds = parentControl.getBounds();
        var itemLocation = parentControl.getParent().toDisplay(itemBounds.x, itemBounds.y);

        newShell.setLocation(itemLocation.x, itemLocation.y + itemBounds.height);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridData) parent.getLayoutData()).exclude = true;
        // Excluding the bar from the grid layout as well as hiding it removes the space it would
        // take; no buttons are created.
        parent.setVisible(false);
    }
}

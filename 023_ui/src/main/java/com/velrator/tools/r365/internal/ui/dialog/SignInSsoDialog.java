/*
 * Asks the user to sign in with single sign-on and, once confirmed, runs the login in a cancelable
 * background progress dialog. The login comes from the IR365Service through a one-shot service
 * lookup. It is awaited in ten-second slices so that a cancel request is noticed. A successful
 * login is announced on the event broker, and failures go through the status manager unless the
 * user canceled.
 */
package com.velrator.tools.r365.internal.ui.dialog;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;
import com.velrator.tools.r365.service.IR365Service;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class SignInSsoDialog extends Dialog {

    /**
     * Receives the logged-in notification after a successful login.
     */
    private IEventBroker eventBroker;

    public SignInSsoDialog(Shell parentShell, IEventBroker eventBroker) {
        super(parentShell);
        this.eventBroker = eventBroker;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var logoImage = R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_VELRATOR_LOGO_LIGHT_THEME);
        var rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rootComposite.setLayout(new GridLayout(1, false));

        // The empty top and bottom labels take up spare vertical space, which keeps the logo and
        // text centered.
        var excessSpaceTop = new Label(rootComposite, SWT.NONE);
        excessSpaceTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        var imageLabel = new Label(rootComposite, SWT.NONE);
        imageLabel.setImage(logoImage);
        imageLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));

        var label = new Label(rootComposite, SWT.NONE);
        label.setText(R365Messages.signInSsoDialog_SignInUsingVelrator365);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

        var excessSpaceBottom = new Label(rootComposite, SWT.NONE);
        excessSpaceBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return rootComposite;
    }

    @Override
    public void okPressed() {
        // Subclassed anonymously only to show the product icon in the progress dialog.
        var progress = new ProgressMonitorDialog(getShell()) {
            @Override
            public Image getImage() {
                return R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_R365_64);
            }
        };
        progress.setOpenOnRun(true);
        // The sign-in dialog is closed before the login runs, so only the progress dialog stays
        // open.
        close();

        try {
            // fork=true runs the lambda off the UI thread, and cancelable=true enables the
            // progress dialog's Cancel button, which sets m's canceled flag.
            progress.run(true, true, m -> {
                if (m.isCanceled()) {
                    return;
                }

                m.beginTask(R365Messages.signInSsoDialog_LoginProgressMessage, IProgressMonitor.UNKNOWN);
                AtomicReference<Boolean> isLoggedIn = new AtomicReference<>();
                // callOnce runs the consumer only if the service is available; when it is not,
                // isLoggedIn stays null and the failure message below is shown.
                ServiceCaller.callOnce(getClass(), IR365Service.class, r365Service -> {
                    try {
                        var loginFuture = r365Service.performLogin();
                        // poll in intervals so that a cancel request is noticed
                        while(isLoggedIn.get() == null && !m.isCanceled()) {
                            try {
                                // A completed future ends the loop at its next check. A timeout
                                // leaves isLoggedIn null, so the loop rechecks m.isCanceled, and a
                                // cancel is noticed within about ten seconds.
                                isLoggedIn.set(loginFuture.get(10, TimeUnit.SECONDS));
                            } catch (TimeoutException e) {
                                // do nothing
                            }
                        }
                        // Cancels a future that is not yet done only when the loop ended through
                        // cancellation; the true argument allows interrupting a running login.
                        if (!loginFuture.isDone() && m.isCanceled()) {
                            loginFuture.cancel(true);
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        isLoggedIn.set(false);
                        StatusManager.getManager().handle(Status.error(R365Messages.signInSsoDialog_FailToSignInWithSSO, e), StatusManager.SHOW);
                    }

                });

                // Null means no result, from a missing service or a cancel, so it is checked
                // before unboxing.
                if (isLoggedIn.get() != null && isLoggedIn.get()) {
                    eventBroker.send("com/renesas/tools/r365/ui/topic/isLoggedIn", isLoggedIn.get());
                } else if (!m.isCanceled()){
                    StatusManager.getManager().handle(Status.error(R365Messages.signInSsoDialog_FailToSignInWithSSO), StatusManager.SHOW);
                }
                m.done();
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // InvocationTargetException wraps an exception thrown inside the lambda.
            StatusManager.getManager().handle(Status.error(R365Messages.signInSsoDialog_FailToSignInWithSSO, e), StatusManager.SHOW);
        }

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        var okButton = createButton(parent, IDialogConstants.NEXT_ID, R365Messages.signInSsoDialog_SignIn, true);
        // Dialog.buttonPressed dispatches only OK_ID and CANCEL_ID, so the NEXT_ID button needs
        // its own listener to reach okPressed.
        okButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> okPressed()));

        var cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        cancelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> close()));
    }
}

/*
 * Toolbar label that shows the sign-in state and current workspace, and opens a dialog matching
 * that state when clicked. It re-reads both on every login, workspace or property-update event
 * from the event broker. After a sign-in event, it asks whether to switch to the default
 * workspace. Services are reached through ServiceCaller, so a missing service reads as signed out
 * or no workspace rather than failing.
 */
package com.velrator.tools.r365.internal.ui.toolbar;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;
import com.velrator.tools.r365.internal.ui.dialog.R365CommingSoonDialog;
import com.velrator.tools.r365.internal.ui.dialog.SignInDialog;
import com.velrator.tools.r365.internal.ui.dialog.SignInSsoDialog;
import com.velrator.tools.r365.internal.ui.dialog.WorkspaceListDialog;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.service.IR365Events;
import com.velrator.tools.r365.service.IR365Service;
import com.velrator.tools.r365.service.IR365WorkspaceManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.event.EventHandler;

/**
 * Main toolbar control showing the Velrator 365 connection and the current workspace. A click opens
 * the sign-in popup when signed out and the workspace list when signed in.
 */
public class R365ToolBarControl extends WorkbenchWindowControlContribution {

	private static final String TOPIC_IS_LOGGED_IN = "com/renesas/tools/r365/ui/topic/isLoggedIn"; //$NON-NLS-1$

	/**
	 * Each call looks the service up and skips the callback when the service is not registered.
	 */
	private final ServiceCaller<IR365Service> r365Service = new ServiceCaller<>(getClass(), IR365Service.class);
	private final ServiceCaller<IR365WorkspaceManager> workspaceManager = new ServiceCaller<>(getClass(),
			IR365WorkspaceManager.class);

	private CLabel label;
	private IEventBroker eventBroker;
	/**
	 * Held in fields so the dispose listener can unsubscribe the very same instances.
	 */
	private final EventHandler refreshHandler = e -> refresh();
	private final EventHandler loggedInHandler = e -> offerDefaultWorkspace();

	@Override
	protected Control createControl(Composite parent) {
		label = new CLabel(parent, SWT.NONE);
		label.addListener(SWT.MouseUp, e -> openPopup());
		eventBroker = PlatformUI.getWorkbench().getService(IEventBroker.class);
		// Passing false for headless asks for delivery on the UI thread, which refresh needs in
		// order to touch the label.
		eventBroker.subscribe(IR365Events.R365_EVENT_TOPIC_LOGIN_STATUS_CHANGED, null, refreshHandler, false);
		eventBroker.subscribe(IR365WorkspaceManager.R365_TOPIC_WORKSPACE_CHANGED, null, refreshHandler, false);
		eventBroker.subscribe(IR365Events.R365_EVENT_TOPIC_PROPERTY_UPDATE_COMPLETE, null, refreshHandler, false);
		eventBroker.subscribe(TOPIC_IS_LOGGED_IN, null, loggedInHandler, false);
		// Unsubscribes both handlers when the label goes, so the broker stops holding this
		// control.
		label.addDisposeListener(e -> {
			eventBroker.unsubscribe(refreshHandler);
			eventBroker.unsubscribe(loggedInHandler);
		});
		refresh();
		return label;
	}

	private boolean isLoggedIn() {
		var loggedIn = new AtomicBoolean();
		// Stays false when the service is absent.
		r365Service.call(s -> loggedIn.set(s.isLoggedIn()));
		return loggedIn.get();
	}

	private IR365Workspace getCurrentWorkspace() {
		var workspace = new AtomicReference<IR365Workspace>();
		// Null when the manager is absent or has no current workspace.
		workspaceManager.call(m -> workspace.set(m.getCurrentWorkspace()));
		return workspace.get();
	}

	private void refresh() {
		// Events may arrive before createControl or after disposal; both cases are ignored.
		if (label == null || label.isDisposed()) {
			return;
		}
		boolean loggedIn = isLoggedIn();
		// The workspace is only asked for while signed in.
		IR365Workspace workspace = loggedIn ? getCurrentWorkspace() : null;
		label.setImage(R365ImageRegistry.getInstance()
				.getImage(loggedIn ? R365ImageRegistry.ICON_CONNECTED : R365ImageRegistry.ICON_NOT_CONNECTED));
		// Signed out shows not connected; signed in shows the workspace name or the no-workspace
		// text.
		label.setText(!loggedIn ? R365Messages.notConnected
				: workspace == null ? R365Messages.noActiveWorkspace : workspace.getName());
		// The tooltip is cleared whenever no workspace is shown.
		label.setToolTipText(workspace == null ? null : NLS.bind(R365Messages.toolTip_ActiveWorkspace, workspace.getName()));
		// The text and image widths change, so the toolbar must lay the label out again.
		label.requestLayout();
	}

	private void openPopup() {
		var shell = label.getShell();
		var available = new AtomicBoolean();
		r365Service.call(s -> available.set(s.isAvailable()));
		// An unavailable service takes precedence over the sign-in state; an absent service also
		// counts as unavailable.
		if (!available.get()) {
			new R365CommingSoonDialog(label).open();
		} else if (!isLoggedIn()) {
			// The SSO dialog is opened later on the UI thread rather than inside the sign-in
			// dialog's callback.
			new SignInDialog(shell, label,
					() -> label.getDisplay().asyncExec(() -> new SignInSsoDialog(shell, eventBroker).open())).open();
		} else {
			// The workspace list is copied; the dialog gets callbacks for signing out, switching,
			// reloading and opening URLs.
			workspaceManager.call(m -> new WorkspaceListDialog(shell, label, new ArrayList<>(m.getWorkspaces()),
					m.getCurrentWorkspace(), this::signOut, m::setCurrentWorkspace, this::refreshWorkspaces,
					this::openUrl).open());
		}
	}

	private void signOut() {
		r365Service.call(s -> {
			try {
				s.performLogout();
			} catch (CoreException e) {
				// Sign-out failures are shown to the user, not thrown.
				StatusManager.getManager().handle(Status.error(R365Messages.toolBarControl_FailToSignOut, e),
						StatusManager.SHOW);
			}
		});
	}

	private void refreshWorkspaces() {
		// Asynchronous post; no data travels with the event.
		eventBroker.post(IR365Events.R365_EVENT_TOPIC_PROPERTY_UPDATE_WORKSPACE, null);
	}

	private void openUrl(String url) {
		if (url == null) {
			return;
		}
		try {
			// A malformed URL or a browser failure is only logged.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URI(url).toURL());
		} catch (Exception e) {
			ILog.of(getClass()).error("Failed to open " + url, e); //$NON-NLS-1$
		}
	}

	/**
	 * After a sign-in, offers to switch to the default workspace when another one is current.
	 */
	private void offerDefaultWorkspace() {
		// For example, default ws-team while ws-demo is current asks the question; no default, no
		// current workspace, or the default already being current asks nothing.
		workspaceManager.call(m -> {
			var current = m.getCurrentWorkspace();
			var defaultWorkspace = m.getWorkspaces().stream().filter(IR365Workspace::isDefault).findFirst().orElse(null);
			if (defaultWorkspace != null && current != null && !defaultWorkspace.getId().equals(current.getId())) {
				var dialog = new MessageDialog(label.getShell(), R365Messages.toolBarControl_DefaultWorkspaceDetected_Title,
						null, NLS.bind(R365Messages.toolBarControl_DefaultWorkspaceDetected_Message, defaultWorkspace.getName()),
						MessageDialog.QUESTION, 0, R365Messages.toolBarControl_DefaultWorkspaceDetected_Yes,
						R365Messages.toolBarControl_DefaultWorkspaceDetected_No);
				// Index 0 is the first button, the Yes label.
				if (dialog.open() == 0) {
					m.setCurrentWorkspace(defaultWorkspace);
				}
			}
		});
		// Runs even when no switch happened, so the label shows the signed-in state.
		refresh();
	}
}

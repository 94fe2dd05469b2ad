// Stand-in for the IDE maker's account service: there is no account server. Signing in asks for a user name
// (any non-empty one; no password, nothing is checked) and keeps it until the user signs out or the workbench
// ends; a signed-in user's URLs are handed back as they are.
package com.velrator.myrenesas;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.component.annotations.Component;

@Component(service = IMyVelrator.class)
public class MyVelrator implements IMyVelrator {

	/** the signed-in user's name, null when no one is signed in */
	private static volatile String user;

	/** For tests: sets whether the user counts as signed in. */
	public static void setSignedIn(boolean value) {
		user = value ? "test" : null; //$NON-NLS-1$
	}

	/** @return the signed-in user's name, or null */
	static String getUser() {
		return user;
	}

	static void logout() {
		user = null;
	}

	@Override
	public boolean isLoggedIn() {
		return user != null;
	}

	/** Asks for a user name unless one is signed in and no prompt is forced; cancelling leaves the state as it is. */
	@Override
	public IStatus login(Shell parentShell, boolean forcePrompt) {
		if (user != null && !forcePrompt) {
			return Status.OK_STATUS;
		}
		String[] name = new String[1];
		Display.getDefault().syncExec(() -> {
			InputDialog dialog = new InputDialog(parentShell, "Sign in to My Velrator", "User name:", //$NON-NLS-1$ //$NON-NLS-2$
					user == null ? "" : user, text -> text.isBlank() ? "Enter a user name." : null); //$NON-NLS-1$ //$NON-NLS-2$
			if (dialog.open() == Window.OK) {
				name[0] = dialog.getValue().trim();
			}
		});
		if (name[0] == null) {
			return Status.CANCEL_STATUS;
		}
		user = name[0];
		return Status.OK_STATUS;
	}

	@Override
	public URL getUrl(URL url, String agent) throws MyVelratorException {
		if (user == null) {
			throw new MyVelratorException("Not signed in"); //$NON-NLS-1$
		}
		return url;
	}
}

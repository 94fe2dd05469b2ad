// Stand-in for the IDE maker's account service: there is no account server, so the user is not signed in and a
// sign-in is cancelled, unless a test sets the signed-in state.
package com.velrator.myrenesas;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.component.annotations.Component;

@Component(service = IMyVelrator.class)
public class MyVelrator implements IMyVelrator {

	private static volatile boolean signedIn;

	/** For tests: sets whether the user counts as signed in. */
	public static void setSignedIn(boolean value) {
		signedIn = value;
	}

	@Override
	public boolean isLoggedIn() {
		return signedIn;
	}

	@Override
	public IStatus login(Shell parentShell, boolean forcePrompt) {
		return signedIn ? Status.OK_STATUS : Status.CANCEL_STATUS;
	}

	@Override
	public URL getUrl(URL url, String agent) throws MyVelratorException {
		if (!signedIn) {
			throw new MyVelratorException("Not signed in"); //$NON-NLS-1$
		}
		return url;
	}
}

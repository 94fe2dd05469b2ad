// Stand-in for the IDE maker's account (sign-in) API: the OSGi service of the user's account.
package com.velrator.myrenesas;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

public interface IMyVelrator {

	boolean isLoggedIn() throws MyVelratorException;

	IStatus login(Shell parentShell, boolean forcePrompt);

	/** @return the URL to open for the signed-in user */
	URL getUrl(URL url, String agent) throws MyVelratorException;
}

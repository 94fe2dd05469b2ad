/*
 * Wraps the IMyVelrator OSGi service for login state, login and URL building. The service is
 * looked up lazily, and fixed fallback results are returned when it is absent or throws.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.myrenesas.IMyVelrator;
import com.velrator.myrenesas.MyVelratorException;
import com.velrator.tools.smartbrowser.Activator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.ServiceReference;

public class UtilMyVelrator {
// my velrator manager service
	private static IMyVelrator myVelrator;
	
	private UtilMyVelrator() {}
	
	// MyVelrator login status
	public static boolean isLoggedIn() {
		if (isMyVelratorAvailable()) {			
			try {
				return myVelrator.isLoggedIn();
				
			} catch (MyVelratorException e) {				
				Activator.logException(e);
			}			
		}
		return false;
	}
	
	/**
	 * Returns CANCEL_STATUS when the service is missing or when its login throws anything; the
	 * exception is only logged.
	 */
	public static IStatus login(Shell parentShell, boolean forcePrompt) {
		IStatus status = Status.CANCEL_STATUS;
		if (isMyVelratorAvailable()) {
			try {
				status = myVelrator.login(parentShell, forcePrompt);
				
			} catch (Exception e) {
				Activator.logException(e);
			}
		}
		return status;
	}		

	// Get a URL
	public static URL getUrl(String urlPrefix, String agent) throws MalformedURLException {
		if (isMyVelratorAvailable()) {
			try {
				return myVelrator.getUrl(new URL(urlPrefix), agent);
				
			} catch (MyVelratorException e) {
				Activator.logException(e);
			}
		}
		return new URL("");		//in case of login failure
	}
	
	// MyVelrator availability. Get and initialize the myVelrator on the fly
	private static synchronized boolean isMyVelratorAvailable() {
		// The method is synchronized so that concurrent first calls do not race on the lookup and
		// assignment of the shared field.
		if (myVelrator == null) {
			ServiceReference<IMyVelrator> myVelratorService = Activator.getDefault().getBundle().getBundleContext().getServiceReference(IMyVelrator.class);
			myVelrator = (myVelratorService == null) ? null : Activator.getDefault().getBundle().getBundleContext().getService(myVelratorService);
		}
		if (myVelrator != null) {
			return true;
		} 
		return false;
	}
}

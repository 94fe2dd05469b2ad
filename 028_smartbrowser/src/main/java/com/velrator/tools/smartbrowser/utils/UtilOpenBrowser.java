/*
 * Opens a URL in the workbench's external browser, turning a PartInitException into a
 * CANT_DISPLAY_URL SBCoreException.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class UtilOpenBrowser {
	public static void openBrowser(URL url) throws SBCoreException {
		try {
			// PlatformUI.getWorkbench needs a running workbench, and the browser comes from
			// getExternalBrowser rather than an internal browser instance.
			IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = browserSupport.getExternalBrowser();
			
			// openURLで開く場合は内部ブラウザではなく外部ブラウザを起動させるようにする
			browser.openURL(url);			//openURL()だと外部ブラウザで開く
		} catch (PartInitException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_DISPLAY_URL, e);
		}
	}
}

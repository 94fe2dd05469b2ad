/*
 * Opens a URL either in a workbench internal browser editor or in the external browser. The choice
 * comes from the integer "browser-choice" in the org.eclipse.ui.browser instance preferences,
 * where 0 means internal. The work runs synchronously on the SWT display thread, and the internal
 * browser is created once and cached for later calls. Errors are logged, not thrown.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import com.velrator.tools.smartbrowser.Activator;

import java.net.URL;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.osgi.service.prefs.Preferences;

public class RssWebBrowser {

	private RssWebBrowser(){}
	
	private static final String INTERNAL_BROWSER_ID="com.velrator.tools.smartbrowser.internal.browser.id";
	private static final String BROWSER_NODE_QUALIFIER = "org.eclipse.ui.browser";
	/**
	 * Only assigned inside the syncExec runnable, so creation happens on the display thread, and
	 * later calls reuse this instance.
	 */
	private static volatile IWebBrowser browser=null;
	
	private static final int USING_INTERNAL_BROWSER=0;
	public static final String WEB_BROWSER_CHOICE="browser-choice";
	
	/**
	 * Blocks the caller until the display thread has opened the URL; a malformed url is caught and
	 * logged.
	 */
	public static void openURL(String url) {

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// Any stored value other than 0 selects the external browser.
						if(getBrowserChoiceIndex()==USING_INTERNAL_BROWSER) {
							if (browser == null) {
								IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
								browser = browserSupport.createBrowser(
										IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.LOCATION_BAR |IWorkbenchBrowserSupport.NAVIGATION_BAR, 
										INTERNAL_BROWSER_ID, null, null);
							}
							browser.openURL(new URL(url));
						}
						else {
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
						}
					} catch (Exception e) {
						Activator.logException(e);
					}
				}				
			});
	}
	/**
	 * Falls back to 0 (internal) when the node is missing, the key is absent, or sync or the read
	 * throws.
	 */
	private static int getBrowserChoiceIndex() {
		try {
			Preferences prefs = InstanceScope.INSTANCE.getNode(BROWSER_NODE_QUALIFIER);
			if (prefs == null)
				return USING_INTERNAL_BROWSER;
			prefs.sync();
			return prefs.getInt(WEB_BROWSER_CHOICE, USING_INTERNAL_BROWSER);
		}
		catch(Exception e) {
			Activator.logException(e);
			return USING_INTERNAL_BROWSER;
		}
	}
}

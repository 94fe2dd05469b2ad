/*
 * Shows an HTML document inside an embedded SWT browser in a resizable JFace dialog and stops link
 * clicks from replacing that document. createDialogArea creates the browser and reads the whole
 * file at the URL given to the constructor into fHtml. It shows that text, then adds listeners
 * that depend on the platform. On macOS and Linux these listeners send navigations to the
 * workbench external browser. On other systems they hand them to the operating system's associated
 * program.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.utils.UtilAccessIOStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class BrowserDialog extends IconAndMessageDialog {

	private Browser browser;
	private URL htmlFileURL;
	private String fHtml;

	public BrowserDialog(Shell parentShell) {
		super(parentShell);
		// RESIZE is added to the inherited style bits so the user can resize the dialog.
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
		this.htmlFileURL = null;
	}

	public BrowserDialog(Shell parentShell, URL htmlURL) {
		this(parentShell);
		this.htmlFileURL = htmlURL;
		fHtml = null;

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gl_composite = new GridLayout(2, false);
		composite.setLayout(gl_composite);

		browser = new Browser(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		browser.setLayoutData(gd);

		// The text must be read before the listeners are built, because
		// handleOpenBrowserOnOtherOSes captures fHtml as the content it restores after each
		// intercepted navigation.
		displayHtmlFromText(htmlFileURL);
		handleOpenBrowserOnOtherOSes(fHtml);
		return composite;
	}

	private void handleOpenBrowserOnOtherOSes(String html) {
		if (Platform.getOS().equals(Platform.OS_MACOSX) || Platform.getOS().equals(Platform.OS_LINUX)) {

			browser.addOpenWindowListener(new OpenWindowListener() {
				@Override
				public void open(WindowEvent event) {
					// A request for a new window is pointed at this same browser, so it arrives
					// here as a location change that the listener below handles.
					event.browser = browser;
					event.required = true;
				}
			});
			browser.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent event) {
					try {
						// The navigation is redirected only when the workbench, its browser
						// support and an external browser all exist; otherwise doit stays true and
						// the page loads inside the dialog.
						if ((PlatformUI.getWorkbench() != null)
								&& (PlatformUI.getWorkbench().getBrowserSupport() != null)
								&& (PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser() != null)) {
							// Open in external browser
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
									.openURL(new URL(event.location));
							event.doit = false;
							// Restore the original content in the embedded browser
							browser.setText(html);
						}
					} catch (PartInitException | MalformedURLException e) {
						// If the location is not a valid URL or the external browser fails to
						// open, the failure goes to the exception manager as INVALID_URL and doit
						// is left true, so the navigation is not cancelled.
						SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e);
					}

				}

				@Override
				public void changed(LocationEvent event) {
				}
			});

		} else {
			// default handler for Windows: open links with the system program
			browser.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent event) {
					String url = event.location;
					// Every navigation is cancelled, so the embedded content never changes; only
					// non-empty locations are passed on to the system program.
					event.doit = false;
					if (url != null && !url.isEmpty()) {
						Program.launch(url);
					}
				}

				@Override
				public void changed(LocationEvent event) {
				}
			});
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@SuppressWarnings("unused")
	private void displayHtmlFromURL(URL htmlURL) {
		String strHtmlUrl = htmlURL.toString();
		browser.setUrl(strHtmlUrl);
	}

	private void displayHtmlFromText(URL htmlURL) {
		fHtml = readHtmlFile(htmlURL);
		browser.setText(fHtml);
	}

	/**
	 * Reads the whole stream as text decoded with the SJIS charset name. Any read failure is
	 * printed and becomes an empty string, so the browser shows a blank page and the dialog still
	 * opens. Subclasses can override this method.
	 */
	protected String readHtmlFile(URL htmlURL) {
		String strResult = null;
		try {
			InputStream in = htmlURL.openStream();
			strResult = UtilAccessIOStream.readDataFromInputStream(in, "SJIS");
		} catch (SBCoreException sbe) {
			sbe.printStackTrace();
			strResult = "";
		} catch (IOException e) {
			e.printStackTrace();
			strResult = "";
		}
		return strResult;
	}

	@Override
	protected Image getImage() {
		// No icon is supplied for the icon area.
		return null;
	}
}

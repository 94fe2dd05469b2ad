/*
 * Shows an agree/disagree dialog whose body is an embedded SWT Browser rendering HTML. The HTML is
 * either set with setHtml before the dialog is opened, or read from a bundled disclaimer page
 * chosen by the default locale's language and decoded as UTF-8 through stream2String. On macOS and
 * Linux, listeners send link navigation to the workbench's external browser and put the original
 * HTML back into the embedded view. The button bar sets the shell title and relabels OK and Cancel
 * from Messages.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import com.velrator.tools.moduledownload.ui.BundleUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class ConfirmModuleDownloadDialog extends IconAndMessageDialog {
	private static final String STANDARD_CHARSETS_UTF8 = "UTF-8";
	private Composite composite;
	private Browser text;
	/**
	 * Null means no HTML was supplied, so createDialogArea fills this from a bundled resource and
	 * keeps it.
	 */
	private String fHtml = null;

	public ConfirmModuleDownloadDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setHtml(String html) {
		fHtml = html;
	}

	@Override
	protected Image getImage() {
		// Returning null leaves the dialog without an icon.
		return null;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		composite.setLayout(gl_composite);
		text = new Browser(composite, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// Size hints are in pixels; the browser fills the width but does not grab extra vertical
		// space.
		gd_text.heightHint = 340;
		gd_text.widthHint = 589;
		text.setLayoutData(gd_text);
		if (fHtml != null) {
			text.setText(fHtml);
			handleOpenBrowserOnOtherOSes(fHtml);
		} else {
			// Any language code containing "ja" selects the Japanese page, and every other locale
			// gets the general page.
			if(Locale.getDefault().getLanguage().contains("ja")) {
				// If the resource is absent, getResourceAsStream yields null, the reader
				// constructor in stream2String throws, and the browser is given an empty string.
				InputStream inputStream =ConfirmModuleDownloadDialog.class.getResourceAsStream("/resource/ZipDisclaimer_ja.html");
				fHtml = stream2String(inputStream,STANDARD_CHARSETS_UTF8);
				text.setText(fHtml);
				handleOpenBrowserOnOtherOSes(fHtml);
			} else {
				InputStream inputStream =ConfirmModuleDownloadDialog.class.getResourceAsStream("/resource/ZipDisclaimer_gl.html");
				fHtml = stream2String(inputStream,STANDARD_CHARSETS_UTF8);
				text.setText(fHtml);
				handleOpenBrowserOnOtherOSes(fHtml);
			}
		}
		return composite;
	}
	
	private void handleOpenBrowserOnOtherOSes(String html) {
		// Only on these two systems are the listeners added. On other systems they are not.
		if(Platform.getOS().equals(Platform.OS_MACOSX) || Platform.getOS().equals(Platform.OS_LINUX)) {

			text.addOpenWindowListener(new OpenWindowListener() {

				@Override
				public void open(WindowEvent event) {
					// A request for a new window reuses this same browser, so its target URL
					// reaches the location listener below.
					event.browser = text;
					event.required = true;
				}
			});
			
			text.addLocationListener(new LocationListener() {

				@Override
				public void changing(LocationEvent event) {
					try {
						// Each workbench and browser-support object is checked for null before the
						// external browser is used.
						if(PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getBrowserSupport()!= null && PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser() != null) {
							IWebBrowser externalBrowser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
							externalBrowser.openURL(new URL(event.location));
							// Reloads the captured HTML so the embedded view keeps showing the
							// dialog text after the link has been handed off.
							text.setText(html);
						}
					} catch (PartInitException | MalformedURLException e) {
						// A malformed location or a failure to open the external browser is logged
						// and not rethrown.
						BundleUtils.logException(e);
					}
					
				}

				@Override
				public void changed(LocationEvent event) {
					
				}
				
			});
		}
	}

	public static String stream2String(InputStream in , String charset){
		StringBuffer sb = new StringBuffer ();
		try {
			Reader r = new InputStreamReader(in, charset);
			int length = 0;
			// Reads 1024-char chunks until read returns -1, appending only the first length chars
			// because the last chunk is usually partial.
			for (char[] c = new char[1024]; (length = r.read(c)) != -1;) {
				sb.append(c, 0, length);
			}
			r.close();

		} catch(Exception e) {
			// Any failure is logged, and whatever was read before it is returned, which can be
			// empty.
			Logger.getGlobal().log(Level.WARNING, e.getMessage(),e);
		}
		return sb.toString();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after super has created the buttons, because getButton returns them only once they
		// exist.
		getShell().setText(Messages.DownloadDialog_ConfirmTitle);
		getButton(IDialogConstants.OK_ID).setText(Messages.DownloadDialog_Argee);
		getButton(IDialogConstants.CANCEL_ID).setText(Messages.DownloadDialog_Disagree);
	}
}

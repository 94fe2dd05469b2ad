/*
 * Browser-based agreement dialog with Accept (OK) and Decline (Cancel) buttons, a fixed 800×400
 * initial size and a localized title. It overrides readHtmlFile to fetch the page over an HTTP
 * connection and decode it using the charset named in the Content-Type header, falling back to
 * UTF-8.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * class AgreementDialog
 * Supply dialog for Agreement case by case.
 * Extends from {@link BrowserDialog}.
 */
public class AgreementDialog extends BrowserDialog {

	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_AgreementDialog_STRING_TITLEBAR_DIALOG;
	private static final String STRING_BUTTON_ACCEPT = Messages.ui_dialogs_AgreementDialog_STRING_BUTTON_ACCEPT;
	private static final String STRING_BUTTON_DECLINE = Messages.ui_dialogs_AgreementDialog_STRING_BUTTON_DECLINE;
	
	/**
	 * Initial dialog size in pixels, returned by getInitialSize.
	 */
	private static int width = 800;
	private static int height = 400;

	/**
	 * Constructor
	 * @param parentShell
	 * @param htmlURL
	 */
	public AgreementDialog(Shell parentShell, URL htmlURL) {
		super(parentShell, htmlURL);
	}

	
	@Override
	protected Point getInitialSize() {
		return new Point(width, height);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Accept is the default button, so pressing Enter accepts.
		createButton(parent, IDialogConstants.OK_ID, STRING_BUTTON_ACCEPT,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID, STRING_BUTTON_DECLINE,
				false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(STRING_TITLEBAR_DIALOG);

	}

	/**
	 * The URL must open as an HttpURLConnection, or the cast fails. Every line is appended with a
	 * trailing newline, so CRLF endings become LF.
	 */
	@Override
	protected String readHtmlFile(URL htmlURL) {
		
		StringBuilder strResult = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) htmlURL
					.openConnection();
			// Reading this header makes the connection request the resource, and a null header
			// simply selects the default charset.
			String contentType = connection.getHeaderField("Content-Type");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), getCharset(contentType)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					strResult.append(line).append("\n");
					}
			}

		} catch (IOException e) {
			// Also reached when the header names a charset unknown to the JVM, because
			// InputStreamReader throws UnsupportedEncodingException, which is an IOException.
			// Lines appended before a failure are still returned.
			SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e);
		}
        return strResult.toString();
	}

	/**
	 * Example: "text/html; charset=ISO-8859-1" splits into "text/html" and " charset=ISO-8859-1",
	 * and the trimmed second part yields "ISO-8859-1". The key match ignores case, but the value
	 * is kept exactly as sent.
	 */
	private String getCharset(String contentType) {
		//default charset
		String charsetName = StandardCharsets.UTF_8.name();
		if (contentType == null) {
			return charsetName;
		}

		String[] contentTypeParts = contentType.split(";");
		for (String contentTypePart : contentTypeParts) {
			contentTypePart = contentTypePart.trim();
			if (contentTypePart.toLowerCase(Locale.ENGLISH).startsWith("charset=")) {
				charsetName = contentTypePart.substring("charset=".length());
				// Only the first charset parameter is used.
				break;
			}
		}
		return charsetName;
	}
}

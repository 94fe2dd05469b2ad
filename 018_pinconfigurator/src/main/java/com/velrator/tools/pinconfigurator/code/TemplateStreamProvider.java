/*
 * Wraps template streams so that line endings become CRLF on Windows and LF elsewhere, using LF
 * when no Eclipse platform is running; the true flag also ensures the stream ends with a line
 * ending.
 */
package com.velrator.tools.pinconfigurator.code;

import java.io.InputStream;

import org.apache.commons.io.input.UnixLineEndingInputStream;
import org.apache.commons.io.input.WindowsLineEndingInputStream;
import org.eclipse.core.runtime.Platform;

public class TemplateStreamProvider {
	private String os = Platform.isRunning() ? Platform.getOS() : "linux";
	
	public InputStream getDecoratedStream(InputStream stream) {
		if (Platform.OS_WIN32.equals(os)) {
			return new WindowsLineEndingInputStream(stream, true);
		} else {
			return new UnixLineEndingInputStream(stream, true);
		}
	}
}

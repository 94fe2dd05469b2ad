/*
 * A FreeMarker class-path template loader that treats each template source's string form as a URL
 * and opens it. The stream is converted to the host's line endings, CRLF on win32 and LF
 * elsewhere. A null source gives a null reader, which tells FreeMarker the template was not found.
 */
package com.velrator.tools.fitconfigurator.controller;

import freemarker.cache.ClassTemplateLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.apache.commons.io.input.UnixLineEndingInputStream;
import org.apache.commons.io.input.WindowsLineEndingInputStream;
import org.eclipse.core.runtime.Platform;

public class FitClassTemplateLoader extends ClassTemplateLoader{

	public FitClassTemplateLoader(Class<?> clazz, String path) {
		super(clazz, path);
	}
	
	@Override
	public Reader getReader(Object templateSource, String encoding)
			throws IOException {
		if (templateSource != null) {
			String temp = templateSource.toString();
			
			URL url = new URL(temp);
			return new InputStreamReader(wrapInLineEndingInputStream(url
					.openStream()), encoding);
		}
		return null; // template source wasn't found.
	}
	
	/**
	 * The false flag means no line break is added at the end of the stream; only the existing line
	 * endings are rewritten.
	 */
	private InputStream wrapInLineEndingInputStream(InputStream toWrap) {
		if("win32".equals(Platform.getOS())) {
			return new WindowsLineEndingInputStream(toWrap, false);
		} else {
			return new UnixLineEndingInputStream(toWrap, false);
		}
	}
}

/*
 * FreeMarker file template loader that passes each template file's bytes through
 * TemplateStreamProvider's decorated stream before decoding them in the requested encoding.
 */
package com.velrator.tools.pinconfigurator.code;

import freemarker.cache.FileTemplateLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class ExtendedFileTemplateLoader extends FileTemplateLoader {

    private TemplateStreamProvider provider;

    public ExtendedFileTemplateLoader(File baseDir) throws IOException {
        super(baseDir);
        provider = new TemplateStreamProvider();
    }

    @Override
    public Reader getReader(Object templateSource, String encoding) throws IOException {
        InputStream instream = provider.getDecoratedStream(new FileInputStream((File) templateSource));
        try {
            return new InputStreamReader(instream, encoding);
        } catch (UnsupportedEncodingException uee) {
            // When the encoding is unsupported, the decorated stream is closed before the error is
            // rethrown, so this method leaves no reader open.
            instream.close();
            throw uee;
        }
    }
}

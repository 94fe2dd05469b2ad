/*
 * A FreeMarker template loader that resolves names only through URLs registered with putTemplate;
 * for an unregistered name getURL gives null. getReader opens the URL, normalises line endings
 * through TemplateStreamProvider, and decodes the text with the requested encoding.
 */
package com.velrator.tools.pinconfigurator.code;

import freemarker.cache.URLTemplateLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class URLTemplateLoaderImpl extends URLTemplateLoader {
    private Map<String, URL> urls = new HashMap<>();
    private TemplateStreamProvider provider = new TemplateStreamProvider();

    @Override
    protected URL getURL(String name) {
        return urls.get(name);
    }

    public Reader getReader(Object templateSource, String encoding) throws IOException {
        InputStream instream = provider.getDecoratedStream(new URL(templateSource.toString()).openStream());
        // If the encoding is unsupported, the stream that is already open is closed before the
        // exception is rethrown, so it is not left open.
        try {
            return new InputStreamReader(instream, encoding);
        } catch (UnsupportedEncodingException e) {
            instream.close();
            throw e;
        }
    }

    public void putTemplate(String name, URL url) {
        urls.put(name, url);
    }
}

/*
 * In-memory FreeMarker template loader whose readers pass the template text through
 * TemplateStreamProvider. It keeps its own copy of each text, keyed by the source object the
 * superclass returns for the name, and getReader looks the text up by that object.
 */
package com.velrator.tools.pinconfigurator.code;

import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import freemarker.cache.StringTemplateLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ExtendedStringTemplateLoader extends StringTemplateLoader {

    private Map<Object, String> sourceMap = new HashMap<>();
    private TemplateStreamProvider provider;

    public ExtendedStringTemplateLoader() {
        super();
        provider = new TemplateStreamProvider();
    }

    @Override
    public Reader getReader(Object templateSource, String encoding) {
        InputStreamReader reader = null;
        try {
            // The text is encoded in the requested encoding and decoded again after decoration; on
            // an unsupported encoding the error is logged and null is returned.
            reader = new InputStreamReader(provider.getDecoratedStream(
                    new ByteArrayInputStream(sourceMap.get(templateSource).getBytes(encoding))), encoding);
        } catch (UnsupportedEncodingException e) {
            PinConfiguratorUtil.logException(e);
        }
        return reader;
    }

    @Override
    public void putTemplate(String name, String templateSource, long lastModified) {
        super.putTemplate(name, templateSource, lastModified);
        // FreeMarker's two-argument putTemplate delegates to this method, so templates added
        // either way are recorded; the key is read only after super has stored the template.
        sourceMap.put(findTemplateSource(name), templateSource);
    }
}

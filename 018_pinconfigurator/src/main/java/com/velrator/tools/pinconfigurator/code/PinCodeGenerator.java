/*
 * Renders code from FreeMarker templates, using a data model built from a pin project. One static
 * configuration, shared by all instances, looks up templates in string templates first, then URL
 * templates, then an optional directory. setDataModel must run before generateCode, and
 * setRETemplateData, when used, must run before setDataModel.
 */
package com.velrator.tools.pinconfigurator.code;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IPeripheralChannelInfo;
import com.velrator.tools.pinconfigurator.api.IPinCodeGenerator;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class PinCodeGenerator implements IPinCodeGenerator {

    /**
     * Static, so templates added or loaders replaced through any instance affect every instance.
     */
    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_22);

    private static StringTemplateLoader stringLoader;
    private static URLTemplateLoaderImpl urlLoader;
    private static FileTemplateLoader fileLoader;

    private ICodeDataModel dataModel;

    /**
     * Null selects DataModel; once set, setDataModel builds REDataModel with these channel lists
     * instead.
     */
    private Map<String, List<IPeripheralChannelInfo>> reTemplatesMap = null;

    static {
        setNewTemplateLoaders();

        CONFIGURATION.setDefaultEncoding(StandardCharsets.UTF_8.name());
        // With an update delay of 0, the cache checks a template's source for changes on each
        // lookup; template errors are rethrown and not logged by FreeMarker.
        CONFIGURATION.setTemplateUpdateDelay(0);
        CONFIGURATION.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        CONFIGURATION.setLogTemplateExceptions(false);
        CONFIGURATION.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
    }

    @Override
    public void setDataModel(Object projectName) {
        PinConfigurator pincfg = PinConfigurator.getInstance(projectName);

        // An unknown project name fails here and leaves the current data model unchanged.
        if (pincfg == null) {
            throw new IllegalArgumentException("Error in generating pin project content.");
        }
        if (reTemplatesMap == null){
            dataModel = new DataModel(pincfg.getModelWrapper());
        }else{
            dataModel = new REDataModel(pincfg.getModelWrapper(), reTemplatesMap);
        }
    }

    @Override
    public void setRETemplateData(Map<String, List<IPeripheralChannelInfo>> reTemplatesMap) {
        this.reTemplatesMap = reTemplatesMap;
    }

    @Override
    public void addTemplate(String name, String stringTemplate) {
        stringLoader.putTemplate(name, stringTemplate);
    }

    @Override
    public void addTemplate(String name, URL templateURL) {
        urlLoader.putTemplate(name, templateURL);
    }

    @Override
    public void setTemplatePath(String path) throws IOException {
        setNewFileTemplateLoaders(new File(path));
    }

    @Override
    public void clearTemplates() {
        setNewTemplateLoaders();
    }

    @Override
    public void generateCode(String name, Writer writer) throws IOException {
        try {
            // Template errors are wrapped in IOException, so callers handle one exception type.
            CONFIGURATION.getTemplate(name).process(dataModel.get(), writer);
        } catch (TemplateException e) {
            throw new IOException(e);
        }
    }

    private static void setNewTemplateLoaders() {
        stringLoader = new ExtendedStringTemplateLoader();
        urlLoader = new URLTemplateLoaderImpl();
        try {
            // Rebuilding on the same base directory keeps file templates available after
            // clearTemplates while the string and URL templates are discarded; if this fails, the
            // error is logged and fileLoader keeps its previous value.
            fileLoader = fileLoader == null ? null : new ExtendedFileTemplateLoader(fileLoader.getBaseDirectory());
        } catch (Exception e) {
            PinConfiguratorUtil.logException(e);
        }
        TemplateLoader loaders[];
        // The order sets precedence: a string template hides URL and file templates that have the
        // same name.
        if (fileLoader == null) {
            loaders = new TemplateLoader[] { stringLoader, urlLoader };
        } else {
            loaders = new TemplateLoader[] { stringLoader, urlLoader, fileLoader };
        }
        CONFIGURATION.setTemplateLoader(new MultiTemplateLoader(loaders));
    }

    private static void setNewFileTemplateLoaders(File path) throws IOException {
        // Setting the same directory again changes nothing, so the registered templates and the
        // existing loader stay in place; File.equals compares paths, not resolved locations.
        if (fileLoader == null || !fileLoader.getBaseDirectory().equals(path)) {
            fileLoader = new ExtendedFileTemplateLoader(path);
            TemplateLoader loader =
                    new MultiTemplateLoader(new TemplateLoader[] { stringLoader, urlLoader, fileLoader });
            CONFIGURATION.setTemplateLoader(loader);
        }
    }
}

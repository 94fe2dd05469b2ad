package com.velrator.tools.periph.calculator.provider;

import com.velrator.tools.periph.calculator.BundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Registry for {@link ICalculatorModesProvider}s.
 * <p>
 * Loads providers registered via the Eclipse extension point defined by this plugin.
 */
public class CalculatorModesRegistry {

    /** Singleton instance */
    private static CalculatorModesRegistry fInstance;

    /** The extension point ID for the provider extension point */
    private static final String PROVIDER_EXT_POINT_ID = ".calcModeProvider"; //$NON-NLS-1$

    /** Name of the provider 'name' extension point attribute */
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$

    /** Name of the provider 'class' extension point attribute */
    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    /** Loaded providers */
    private Map<String, ICalculatorModesProvider> fProviders;

    /**
     * Get the singleton instance of {@link CalculatorModesRegistry}.
     *
     * @return The singleton instance.
     */
    public static CalculatorModesRegistry getInstance() {
        // The unsynchronized check is a fast path. createInstance checks again under the class
        // lock, so only one registry is ever built.
        if (fInstance == null) {
            createInstance();
        }
        return fInstance;

    }

    /**
     * Create the singleton instance of {@link CalculatorModesRegistry}.
     */
    private synchronized static void createInstance() {
        // Check again under the lock, because another thread may have created the instance after
        // the caller's first check.
        if (fInstance == null) {
            fInstance = new CalculatorModesRegistry();
        }
    }

    /**
     * Constructor reads Eclipse registry
     */
    private CalculatorModesRegistry() {
        loadProviders();
    }

    /**
     * Get the loaded providers.
     *
     * @return The loaded providers.
     */
    public List<ICalculatorModesProvider> getProviders() {
        // Returns a copy, so callers can change the list without touching the registry. The order
        // follows the HashMap and is unspecified.
        return new ArrayList<>(fProviders.values());
    }

    /**
     * Read loaded providers from the Eclipse extension registry
     */
    private void loadProviders() {
        // Initialize provider list
        fProviders = new HashMap<>();

        // Look for all the extensions of this plugin's provider extension point
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        // The extension point ID is this bundle's symbolic name with ".calcModeProvider" appended,
        // for example "<bundle>.calcModeProvider".
        IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(FrameworkUtil.getBundle(getClass()).getSymbolicName() + PROVIDER_EXT_POINT_ID);
        for (IExtension extension : extensionPoint.getExtensions()) {

            // Process configuration elements
            for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {

                // Get provider name
                String name = configurationElement.getAttribute(ATTR_NAME);

                // Verify name is defined
                if (name != null) {

                    // Create instance of provider
                    Object executableExtension = null;
                    // Only elements with a name get here. If the class cannot be created, the
                    // error is logged and the element skipped, so one bad extension does not stop
                    // the others from loading.
                    try {
                        executableExtension = configurationElement.createExecutableExtension(ATTR_CLASS);
                    } catch (CoreException e) {
                        // Log issue
                        BundleUtils.log(e);
                    }

                    // Objects that do not implement ICalculatorModesProvider are dropped without
                    // logging.
                    if (executableExtension != null
                        && executableExtension instanceof ICalculatorModesProvider) {

                        // Set provider name
                        ICalculatorModesProvider provider = (ICalculatorModesProvider) executableExtension;
                        // The provider takes its name from the extension attribute. For a
                        // duplicate name, the later element replaces the earlier provider in the
                        // map.
                        provider.setName(name);

                        // Add provider to map
                        fProviders.put(name, provider);
                    }
                }
            }
        }
    }

}

/*
 * Registers default values in the UI preference store: RGB color strings for the pin status,
 * function and direction keys of PinPreferencePage, a false flag under the extension point name,
 * and one default per entry of the severity map. The last step lets one contribution to the
 * preferenceInitializer extension point work on the same store, so its setDefault calls replace
 * any default set before it.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default preference setup for pinconfigurator.
 *
 * It will init default value for new setup preference.
 *
 */
public class PinCfgPreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Used both as the extension point id and as a boolean preference key.
     */
    private static final String EXTENSION_POINT_NAME = "preferenceInitializer";

    private static final String ATT_CLASS = "class";

    @Override
    public void initializeDefaultPreferences() {

        final IPreferenceStore store = UIPreferenceUtil.getPreferenceStore();

        // pin status
        store.setDefault(PinPreferencePage.PIN_STATUS_HIGHLIGHTED, "255,0,0");
        // Colors are written as "R,G,B" with each part from 0 to 255, the text form
        // ColorFieldEditor reads back into an RGB.
        store.setDefault(PinPreferencePage.PIN_STATUS_USEDPIN, "144,238,144");
        store.setDefault(PinPreferencePage.PIN_STATUS_WARNING, "255,255,0");
        store.setDefault(PinPreferencePage.PIN_STATUS_CONFLICT, "255,0,0");
        store.setDefault(PinPreferencePage.PIN_STATUS_NONEDITABLE, "193,216,230");

        // pin function
        store.setDefault(PinPreferencePage.PIN_FUNCTION_SYSTEM, "154,205,50");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_TIMER, "0,206,209");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_CONNECTIVITY, "255,182,193");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_ANALOG, "255,51,255");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_PORT, "250,164,96");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_AUDIO, "138,43,226");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_GRAPHICS, "30,144,255");
        store.setDefault(PinPreferencePage.PIN_FUNCTION_OTHERS, "192,192,192");

        store.setDefault(PinPreferencePage.PIN_DIRECTION_IN, "154,205,50");
        store.setDefault(PinPreferencePage.PIN_DIRECTION_OUT, "30,144,255");
        store.setDefault(PinPreferencePage.PIN_DIRECTION_INOUT, "255,182,193");

        // flag for the customized preference initializer
        store.setDefault(EXTENSION_POINT_NAME, false);

        // default severity for problems
        PreferenceUtil.getDefaultSeverityMap().forEach(store::setDefault);

        // run the customized pin configuration
        this.runPreferenceInitializer(store);
    }

    private void runPreferenceInitializer(final IPreferenceStore store) {

        // Looks up contributions under this plug-in id; only the first one is instantiated and
        // run, and any others are left alone.
        final IConfigurationElement[] decls = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.velrator.tools.pinconfigurator.ui", EXTENSION_POINT_NAME);

        if (decls.length > 0) {
            try {
                // The class attribute must name an IPreferenceInitializer, otherwise the cast
                // throws ClassCastException, which this catch does not handle.
                final IPreferenceInitializer initializer = (IPreferenceInitializer) decls[0].createExecutableExtension(ATT_CLASS);
                // setup the init value
                initializer.initialize(store);
            } catch (final CoreException e) {
                // A class that cannot be created is logged and the built-in defaults set above
                // stay in place.
                PinConfiguratorUIUtil.logException(e);
            }
        }
    }
}

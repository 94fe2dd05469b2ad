/*
 * Sets the default preference values: "r,g,b" colour strings for pin highlight and status states,
 * for the pin categories and for the I, O and IO directions, and a severity string for each error
 * type shown on the errors and warnings page. After that it lets the first contribution to this
 * plugin's "preferenceInitializer" extension point work on the same store.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * initialize pincfg Preference.
 * 
 */
public class PinCfgPreferenceInitializer extends AbstractPreferenceInitializer {
    private static final String EXTENSION_POINT_NAME = "preferenceInitializer"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = PreferenceUtil.getPreferenceStore();
        // Defaults apply only while the user has no stored value. The colour keys are the ones
        // QfpPinModel reads through PreferenceUtil.getColor.
        store.setDefault("highlightedPin", "255,0,0"); // default Red
        store.setDefault("usedPin", "144,238,144");
        store.setDefault("warningPin", "255,255,0");
        store.setDefault("conflictPin", "255,0,0");
        store.setDefault("nonEditable", "193,216,230");

        store.setDefault("systemPin", "154,205,50");
        store.setDefault("timerPin", "0,206,209");
        store.setDefault("connectivityPin", "255,182,193");
        store.setDefault("analogPin", "255,51,255");
        store.setDefault("portPin", "250,164,96");
        store.setDefault("audioPin", "138,43,226");
        store.setDefault("graphicsPin", "30,144,255");
        store.setDefault("othersPin", "192,192,192");

        // These colours are keyed by direction name rather than by pin state.
        store.setDefault("I", "154,205,50");
        store.setDefault("O", "30,144,255");
        store.setDefault("IO", "255,182,193");

        // Severity strings use the combo values from ErrorsWarningsPreferencePage (2 error, 1
        // warning, -1 ignore). So NO_DRIVERS is ignored and SECURE_PIN_NOT_USED_BY_DRIVERS is a
        // warning by default.
        store.setDefault(EnumErrorType.INCORRECT_SETTING.getId(), String.valueOf(2));
        store.setDefault(EnumErrorType.PIN_CONFLICT.getId(), String.valueOf(2));
        store.setDefault(EnumErrorType.PIN_MUST_SET.getId(), String.valueOf(2));
        store.setDefault(EnumErrorType.UNCONNECTED_SETTING.getId(), String.valueOf(2));
        store.setDefault(EnumErrorType.NO_DRIVERS.getId(), String.valueOf(-1));
        store.setDefault(EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS.getId(), String.valueOf(1));

        // Runs last, so whatever the contribution writes to the store is applied after the
        // built-in defaults above.
        runPreferenceInitializer(store);
    }

    private void runPreferenceInitializer(IPreferenceStore store) {
        IConfigurationElement[] decls = Platform.getExtensionRegistry().getConfigurationElementsFor("com.velrator.tools.pinconfigurator",
                EXTENSION_POINT_NAME);

        // Only the first declaration is used; any others are ignored. With none, the built-in
        // defaults stand alone.
        if (decls.length > 0) {
            try {
                // The contributed class is instantiated from the "class" attribute. If that fails
                // with a CoreException, the exception is logged and the built-in defaults stay in
                // place.
                IPreferenceInitializer initializer = (IPreferenceInitializer) decls[0].createExecutableExtension(ATT_CLASS);
                initializer.initialize(store);
            } catch (CoreException e) {
                PinConfiguratorUtil.logException(e);
            }
        }
    }
}

package com.velrator.tools.pinconfigurator.ui.preferencepage;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Customize wrapper to support set preference startup.
 *
 */
public interface IPreferenceInitializer {

    /**
     * Initialize the preference.
     *
     * @param preferenceStore
     *            Preference store
     */
    void initialize(IPreferenceStore preferenceStore);
}

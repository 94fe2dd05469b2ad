/*
 * Preference page with a single checkbox, labelled from Messages, that reads and writes the
 * boolean "enable_hover" key in the plugin activator's preference store.
 */
package com.velrator.tools.smartmanual.integration.internal.ui;

import com.velrator.tools.smartmanual.integration.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SmartManualHoverPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public SmartManualHoverPreferencePage() {
        super(FLAT);
        // Set in the constructor so the field editor added in createFieldEditors loads and saves
        // its value through this store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        addField(new BooleanFieldEditor("enable_hover", Messages.SmartManualHoverPreferencePage_EnableCEditorHover,
                BooleanFieldEditor.DEFAULT, getFieldEditorParent()));
    }

    @Override
    public void init(IWorkbench workbench) {

    }

}

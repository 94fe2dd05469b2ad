/*
 * Defines the preference keys for pin colors and shows a page where the user picks status and
 * function colors with color editors. createPageContents stacks two groups, status colors and
 * function colors, in one column; each ColorFieldEditor is bound to a key and registered with
 * addField, and init points the page at the shared UI preference store where
 * PinCfgPreferenceInitializer puts the defaults. On OK the values are stored and an asynchronous
 * preference-update event is posted for listeners.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;

import java.text.MessageFormat;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wb.swt.FieldLayoutPreferencePage;

/**
 * Preference page for the pin status and pin function colors.
 *
 */
public class PinPreferencePage extends FieldLayoutPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Keys under which the colors are stored as "R,G,B" strings; PinCfgPreferenceInitializer sets
     * their defaults with these same constants, so renaming one here changes the stored key in
     * both places.
     */
    public static final String PIN_STATUS_HIGHLIGHTED = "highlightedPin";
    public static final String PIN_STATUS_USEDPIN = "usedPin";
    public static final String PIN_STATUS_WARNING = "warningPin";
    public static final String PIN_STATUS_CONFLICT = "conflictPin";
    public static final String PIN_STATUS_NONEDITABLE = "nonEditable";
    public static final String PIN_FUNCTION_SYSTEM = "systemPin";
    public static final String PIN_FUNCTION_TIMER = "timerPin";
    public static final String PIN_FUNCTION_CONNECTIVITY = "connectivityPin";
    public static final String PIN_FUNCTION_ANALOG = "analogPin";
    public static final String PIN_FUNCTION_PORT = "portPin";
    public static final String PIN_FUNCTION_AUDIO = "audioPin";
    public static final String PIN_FUNCTION_GRAPHICS = "graphicsPin";
    public static final String PIN_FUNCTION_OTHERS = "othersPin";
    public static final String PIN_DIRECTION_IN = "I";
    public static final String PIN_DIRECTION_OUT = "O";
    public static final String PIN_DIRECTION_INOUT = "IO";

    public static final int MAX_CATEGORY_COLOR_LEN = 7;

    @Override
    public void init(final IWorkbench workbench) {
        // Binds the page to the same store the initializer fills, so the editors show those
        // defaults until the user changes them.
        this.setPreferenceStore(UIPreferenceUtil.getPreferenceStore());
    }

    @Override
    protected Control createPageContents(final Composite parent) {
        // One-column grid, so the status group sits above the function group.
        final Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout());

        createPinStatusPageContents(container);
        createPinFunctionalityPageContents(container);
        return container;
    }

    private void createPinStatusPageContents(final Composite container) {

        Group grpPin = new Group(container, SWT.NONE);
        grpPin.setLayout(new GridLayout(1, false));
        // Grabs horizontal space but not vertical, so each group is only as tall as its editors.
        grpPin.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        grpPin.setText(Messages.PreferencesPage_PinStatusColor);

        Composite composite = new Composite(grpPin, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        ColorFieldEditor colorFieldEditor = new ColorFieldEditor(PIN_STATUS_HIGHLIGHTED,
                Messages.PreferencesPage_Pins_Highlighted, composite);
        addField(colorFieldEditor);

        colorFieldEditor = new ColorFieldEditor(PIN_STATUS_USEDPIN, Messages.PreferencesPage_Pins_In_used, composite);
        addField(colorFieldEditor);

        colorFieldEditor = new ColorFieldEditor(PIN_STATUS_WARNING, Messages.PreferencesPage_Pins_Warning, composite);
        addField(colorFieldEditor);

        colorFieldEditor = new ColorFieldEditor(PIN_STATUS_CONFLICT, Messages.PreferencesPage_Pins_Conflict, composite);
        addField(colorFieldEditor);
    }

    private void createPinFunctionalityPageContents(final Composite container) {
        Group grpPin = new Group(container, SWT.NONE);
        grpPin.setLayout(new GridLayout(1, false));
        grpPin.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        grpPin.setText(Messages.PreferencesPage_PinFunctionalityColor);

        Composite composite = new Composite(grpPin, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        // Numbers the labels in display order; each pattern receives the position and the category
        // name, giving 1 for system through 8 for others.
        int count = 1;
        ColorFieldEditor colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_SYSTEM,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_System), composite);
        addField(colorFieldEditor);
        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_TIMER,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_Timer), composite);
        addField(colorFieldEditor);
        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_CONNECTIVITY,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_Connectivity),
                composite);
        addField(colorFieldEditor);

        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_ANALOG,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_Analog), composite);
        addField(colorFieldEditor);

        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_PORT,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_Port), composite);
        addField(colorFieldEditor);

        // Graphics is placed before audio, so it is labelled 6 and audio 7.
        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_GRAPHICS,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count++, Messages.PreferencesPage_Pins_Graphics),
                composite);
        addField(colorFieldEditor);

        colorFieldEditor =
                new ColorFieldEditor(PIN_FUNCTION_AUDIO, MessageFormat.format(Messages.PreferencesPage_Pins_Color,
                count++, Messages.PreferencesPage_Pins_Audio), composite);
        addField(colorFieldEditor);

        // Uses count without incrementing, since this is the last entry and its value is already
        // 8.
        colorFieldEditor = new ColorFieldEditor(PIN_FUNCTION_OTHERS,
                MessageFormat.format(Messages.PreferencesPage_Pins_Color, count, Messages.PreferencesPage_Pins_Others), composite);
        addField(colorFieldEditor);
    }

    @Override
    public boolean performOk() {
        // Stores the editor values before the event is posted, so listeners that read the store
        // see the new colors.
        super.performOk();
        // notify listeners that the color preferences changed
        PreferenceUpdateEvent.postEvent("pinconfigurator/onpreferenceupdate");
        return true;
    }

}

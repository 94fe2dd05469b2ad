/*
 * Builds a grid-style preference page with one collapsible, bold-titled section for each
 * MarkerType. Each section holds a label plus combo editor for every EnumErrorType of that marker,
 * and the combo stores a severity string in the plugin's preference store. When OK saves the
 * values, the page clears the conflicts view. For every PinConfigurator instance it then refreshes
 * the problem view, recomputes the status of pins that belong to PORT-type function pins, and
 * posts a PinUpdateEvent naming those pins, so open views pick up the new severities.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.problem.ProblemViewService;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinStatus;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Error And Warnings preference Page of Pin Configurator plug-in. It will show
 * <code>MarkerType.values()</code> as <code>ExpandableComposite</code> and
 * the <code>EnumErrorType</code> values of each marker type paired with
 * <code>ComboFieldEditor</code> in the configuration page.
 * 
 */
public final class ErrorsWarningsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    /**
     * Each entry is a label and stored-value pair for ComboFieldEditor, and only the second column
     * is written to the store. The values 2, 1, 0 and -1 are the same ones
     * PinCfgPreferenceInitializer uses as defaults.
     */
    private static final String[][] INFO_WARNING_ERROR = { { Messages.Error_String, String.valueOf(2) },
            { Messages.Warning_String, String.valueOf(1) },
            { Messages.Info_String, String.valueOf(0) },
            { Messages.Ignore_String, String.valueOf(-1) } };

    /**
     * Set in createContents before the field editors are created. The expansion listener measures
     * it to size the scrolled area.
     */
    private Composite pagecomp;

    public ErrorsWarningsPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
    }

    /**
     * Create Expandable for every Type of MarkerType.
     * 
     * @param parent a parent composite
     * @param disPlayName the Text of ExpandableComposite.
     */
    private ExpandableComposite createExtendableComposite(Composite parent, String disPlayName) {
        ExpandableComposite ex = new ExpandableComposite(parent, SWT.NONE,
                ExpandableComposite.COMPACT | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.TWISTIE);
        ex.setText(disPlayName);
        FontData fontData = ex.getFont().getFontData()[0];
        Font font = new Font(parent.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        ex.setFont(font);
        ex.setExpanded(true);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spans two grid columns so the section takes a whole row of the field-editor grid.
        data.horizontalSpan = 2;
        ex.setLayoutData(data);
        ex.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                // Walks up to the nearest ScrolledComposite ancestor. If there is none, expanding
                // or collapsing a section does no resizing.
                Composite temp = parent;
                while (temp != null && !(temp instanceof ScrolledComposite)) {
                    temp = temp.getParent();
                }
                if (temp != null) {
                    // To resize ScrolledComposite's children and current page
                    // composite
                    Point point = pagecomp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    ((ScrolledComposite) temp).setMinSize(point);
                    // To show the scrollbar
                    ((ScrolledComposite) temp).layout(true, true);
                }
            }
        });
        return ex;
    }

    @Override
    protected Control createContents(Composite parent) {
        pagecomp = new Composite(parent, SWT.NONE);
        pagecomp.setLayout(new GridLayout(1, false));
        pagecomp.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The superclass builds the field-editor area inside the wrapper, which makes pagecomp the
        // composite whose preferred size the listener measures.
        return super.createContents(pagecomp);
    }

    @Override
    protected void createFieldEditors() {
        Composite tempParent = getFieldEditorParent();
        for (MarkerType marker : MarkerType.values()) {
            createConfigSection(tempParent, marker);
        }
    }

    private void createConfigSection(Composite parent, MarkerType marker) {
        ExpandableComposite expandable = createExtendableComposite(parent, marker.getShowName());
        Composite comp = new Composite(expandable, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Makes comp the content that the twistie shows and hides.
        expandable.setClient(comp);
        for (EnumErrorType error : EnumErrorType.getErrorTypesByMarkerType(marker)) {
            // The preference key is the error type's id, so the value saved here is the one
            // PinCfgPreferenceInitializer gives a default to.
            ComboFieldEditor comboEdit = new ComboFieldEditor(error.getId(), error.getDescription(), INFO_WARNING_ERROR, comp);
            Label text = comboEdit.getLabelControl(comp);
            text.setToolTipText(error.getTooltip());
            addField(comboEdit);
        }

        // Align the combo boxes to the right of their labels.
        for (Control child : comp.getChildren()) {
            // The comparison is on the exact class, so only plain Combo children, such as those
            // the combo editors add to comp, are realigned.
            if (child.getClass() == Combo.class) {
                child.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1));
            }
        }
    }

    @Override
    public void init(IWorkbench workbench) {
        setDescription(Messages.ErrorWarning_Preferences_Des);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        // Uses the same store that PreferenceUtil returns elsewhere, so saved severities and
        // colour defaults live together.
        return PreferenceUtil.getPreferenceStore();
    }

    @Override
    public boolean performOk() {
        // The views are refreshed only if the superclass succeeded in storing the editor values.
        boolean result = super.performOk();
        if (result) {
            ProblemViewService.clearConflictsView();
            PinConfigurator.getAllInstances().forEach(pinConfigurator -> {
                ProblemViewService.updateContent(pinConfigurator.getPinFunctionModel());

                // Status must be written to the pin settings before the event is posted, so that
                // listeners read the recomputed values.
                Set<String> pinSet = getNeedUpdatePinNums(pinConfigurator);
            
                PinUpdateEvent.postEvent(pinConfigurator, pinSet);
            });

        }
        return result;
    }

    private Set<String> getNeedUpdatePinNums(PinConfigurator pinConfigurator) {
        PinfuncModelSetting pinfuncSetting = pinConfigurator.getModelWrapper().getPinConfigSet().getFuncModelSetting();
        Set<String> pinSet = new HashSet<>();
        pinConfigurator.getPinFunctionModel().getFuncPinMap().values().forEach(funcPin -> {
            if (EnumComponentType.PORT.equals(funcPin.getType())) {
                // The search starts at -2, below every value the combos offer (the lowest is -1).
                // If no selected item is in error, -2 is what gets mapped to a status.
                int highest = -2;
                for (FuncComboItem comItem : funcPin.getFuncItems()) {
                    FuncComboItemSetting comSetting = pinfuncSetting.getSetting(comItem.getId());
                    // Only items that are both selected and in error contribute. For example,
                    // selected error items with severities 1 and 2 give highest = 2.
                    if (comSetting.isSelected() && comSetting.isError()) {
                        if (comSetting.getHighestSeverity() > highest) {
                            highest = comSetting.getHighestSeverity();
                        }
                    }
                }
                // One status is derived per function pin and applied to all of its pins.
                int pinStatusVal = PinStatus.getStatusBySeverity(highest).value();
                Set<String> pinNums = pinConfigurator.getPinFunctionModel().getAllPinNums(funcPin);
                pinNums.forEach(pinNum -> {
                    // Null pin numbers are skipped. Every other pin of the function pin has its
                    // status overwritten and is added to the set.
                    if (pinNum != null) {
                        PinSetting pinSetting = pinConfigurator.getAllocator().getPinSetting(pinNum);
                        pinSetting.setStatus(pinStatusVal);
                        pinSet.add(pinNum);
                    }
                });
            }
        });
        return pinSet;
    }
}

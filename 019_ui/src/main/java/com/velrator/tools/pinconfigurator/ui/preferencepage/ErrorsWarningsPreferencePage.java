/*
 * Builds a preference page where each problem kind gets a combo to pick its severity, then applies
 * the chosen severities to every open configurator. createContents wraps the field-editor area in
 * pagecomp, and createFieldEditors adds one collapsible section per MarkerType holding one
 * ComboFieldEditor per UIErrorType of that marker, all stored in the UI preference store.
 * Expanding or collapsing a section resizes the enclosing scrolled area from pagecomp's preferred
 * size. On OK, after the store is written, the problems view is cleared and rebuilt for each
 * PinConfigurator instance, port pin statuses are recomputed from the highest selected error
 * severity, and a PinUpdateEvent carries the touched pin numbers.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.UIErrorType;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.MarkerType;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;
import com.velrator.tools.pinconfigurator.util.PinStatus;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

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
 * Preference page for the severity of errors and warnings.
 */
public final class ErrorsWarningsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Label and value pairs for every combo: the first entry is shown, and the second, the
     * SeverityLevel number as a string, is what gets stored under the error id. Row order here is
     * the order in the drop-down, from Error down to Ignore.
     */
    private static final String[][] INFO_WARNING_ERROR = { { Messages.Error_String, String.valueOf(SeverityLevel.ERROR.getValue()) },
            { Messages.Warning_String, String.valueOf(SeverityLevel.WARNING.getValue()) },
            { Messages.Info_String, String.valueOf(SeverityLevel.INFO.getValue()) },
            { Messages.Ignore_String, String.valueOf(SeverityLevel.IGNORE.getValue()) } };

    /**
     * Outer page composite set in createContents; the expansion listener measures it, which works
     * because the sections are only built inside super.createContents, after this field is
     * assigned.
     */
    private Composite pagecomp;

    public ErrorsWarningsPreferencePage() {
        super(GRID);
    }

    /**
     * Creates a bold, initially expanded twistie section whose layout data spans two grid columns,
     * so it takes a whole row of the field-editor grid.
     */
    private ExpandableComposite createExtendableComposite(final Composite parent, final String title) {
        final ExpandableComposite ex = new ExpandableComposite(parent, SWT.NONE,
                ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
        ex.setText(title);

        final FontData fontData = ex.getFont().getFontData()[0];
        final Font font = new Font(parent.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        ex.setFont(font);
        // default expanded
        ex.setExpanded(true);
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        ex.setLayoutData(data);
        ex.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(final ExpansionEvent e) {
                // Walks up from the section's parent to the nearest ScrolledComposite; if none is
                // found, the toggle changes nothing else.
                Composite temp = parent;
                while ((temp != null) && !(temp instanceof ScrolledComposite)) {
                    temp = temp.getParent();
                }
                if (temp != null) {
                    // SWT.DEFAULT for both hints gives the preferred size. Resetting
                    // the minimum size to it makes the scrollbars follow the new expanded or
                    // collapsed height.
                    final Point point = pagecomp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    ((ScrolledComposite) temp).setMinSize(point);
                    ((ScrolledComposite) temp).layout(true, true);
                }
            }
        });

        return ex;
    }

    @Override
    protected Control createContents(final Composite parent) {
        // pagecomp is created first and handed to super.createContents, so the field-editor parent
        // and all sections end up nested inside it.
        pagecomp = new Composite(parent, SWT.NONE);
        pagecomp.setLayout(new GridLayout(1, false));
        pagecomp.setLayoutData(new GridData(GridData.FILL_BOTH));
        return super.createContents(pagecomp);
    }

    @Override
    protected void createFieldEditors() {
        final Composite tempParent = getFieldEditorParent();
        // contents
        for (final MarkerType marker : MarkerType.values()) {
            createConfigSection(tempParent, marker);
        }
    }

    private void createConfigSection(final Composite parent, final MarkerType marker) {
        // create an extendable composite
        final ExpandableComposite expandable = createExtendableComposite(parent, marker.getShowName());

        // display content here
        final Composite comp = new Composite(expandable, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        expandable.setClient(comp);

        // One row per error type of this marker: the combo's preference key is the error id, and
        // addField lets the page load the stored severity and write it back on OK.
        for (final UIErrorType error : UIErrorType.getErrorTypesByMarkerType(marker)) {
            final ComboFieldEditor comboEdit = new ComboFieldEditor(error.getId(), error.getDescription(), INFO_WARNING_ERROR, comp);
            // getLabelControl returns the label the editor already created in comp, so the tooltip
            // lands on the visible row label.
            final Label text = comboEdit.getLabelControl(comp);
            text.setToolTipText(error.getTooltip());
            this.addField(comboEdit);
        }

        // combo layout
        for (final Control child : comp.getChildren()) {
            // Matches the exact Combo class, so only plain combos in this section are moved to the
            // right edge while labels keep their layout.
            if (child.getClass() == Combo.class) {
                child.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1));
            }
        }

    }

    public void init(final IWorkbench workbench) {
        setDescription(Messages.ErrorWarning_Preferences_Des);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return UIPreferenceUtil.getPreferenceStore();
    }

    @Override
    public boolean performOk() {

        // Stores every combo value first; markers and pin statuses below are refreshed only when
        // that succeeds, and the same result is returned.
        final boolean result = super.performOk();

        if (result) {
            // clear all the conflicts view before
            ProblemViewService.clearConflictsView();

            // The view is cleared once before this loop, so problems built under the old
            // severities are gone before any instance rebuilds its content.
            PinConfigurator.getAllInstances().forEach(pinConfigurator -> {
                // update again all the marker finally
                ProblemViewService.updateContent(pinConfigurator.getPinFunctionModel());

                final Set<String> pinSet = this.getNeedUpdatePinNums(pinConfigurator);

                PinUpdateEvent.postEvent(pinConfigurator, pinSet);
            });
        }

        return result;
    }

    /**
     * Recomputes the status of every port pin of one configurator and returns the pin numbers
     * whose status was set, for the update event. For each port, the status comes from the highest
     * severity among its function items that are both selected and in error.
     */
    private Set<String> getNeedUpdatePinNums(final PinConfigurator pinConfigurator) {

        final PinfuncModelSetting pinfuncSetting = pinConfigurator.getModelWrapper().getPinConfigSet().getFuncModelSetting();
        final Set<String> pinSet = new HashSet<>();

        pinConfigurator.getPinFunctionModel().getFuncPinMap().values().forEach(funcPin -> {

            // operation on ports only
            if (EnumComponentType.PORT.equals(funcPin.getType())) {
                // Value kept when no item is selected and in error; it is then passed unchanged to
                // PinStatus.getStatusBySeverity. Example: qualifying items with severities 1 and 3
                // give 3, while an unselected item with 5 is ignored.
                int highest = -2;

                for (final FuncComboItem comItem : funcPin.getFuncItems()) {
                    final FuncComboItemSetting comSetting = pinfuncSetting.getSetting(comItem.getId());
                    if (comSetting.isSelected() && comSetting.isError() && (comSetting.getHighestSeverity() > highest)) {
                        highest = comSetting.getHighestSeverity();
                    }
                }

                final int pinStatusVal = PinStatus.getStatusBySeverity(highest).value();
                // A port can map to several pin numbers; each non-null one gets the same status
                // and joins the set, so a pin reached from two ports keeps the status of the port
                // visited last.
                final Set<String> pinNums = pinConfigurator.getPinFunctionModel().getAllPinNums(funcPin);
                pinNums.forEach(pinNum -> {
                    if (pinNum != null) {
                        final PinSetting pinSetting = pinConfigurator.getAllocator().getPinSetting(pinNum);
                        pinSetting.setStatus(pinStatusVal);
                        // collect latest status to update pin status
                        pinSet.add(pinNum);
                    }
                });
            }
        });

        return pinSet;
    }

}
